/*
 * Holds a query id, the column it belongs to and a list of parameter column names; each starts
 * null and is only set through its setter.
 */
package com.torriRa.baas.common.model;

import java.util.List;

public class ColumnQuery {
	
	private String qid = null;
	
	private String column = null;
	
	private List<String> paramColumnList = null;

	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public String getColumn() {
		return column;
	}
	public void setColumn(String column) {
		this.column = column;
	}
	public List<String> getParamColumnList() {
		return paramColumnList;
	}
	/**
	 * The list is stored and returned as the same reference, so later changes by the caller show
	 * through getParamColumnList.
	 */
	public void setParamColumnList(List<String> paramColumnList) {
		this.paramColumnList = paramColumnList;
	}
}
