/*
 * Groups what describes one SQL query: its id, dimension and fact column lists, label, a lookup
 * statement id, and the render and column-query entries attached to it.
 */
package com.torriRa.baas.common.model;

import java.util.ArrayList;
import java.util.List;

public class SqlQueryInfo {

	/**
	 * Fields without a modifier are package-visible, so code in this package can set them without
	 * the setters.
	 */
	String queryId;
	
	List<String> dimensionColumnList;
	List<String> factColumnList;
	
	String label;
	String lookupSqlId = null;
	
	/**
	 * Both lists start empty so callers can add to them directly, while the dimension and fact
	 * lists stay null until set.
	 */
	private List<QueryRender> renderList = new ArrayList<QueryRender>();
	
	private List<ColumnQuery> columnQueryList = new ArrayList<ColumnQuery>();


	public String getQueryId() {
		return queryId;
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public List<String> getDimensionColumnList() {
		return dimensionColumnList;
	}

	public void setDimensionColumnList(List<String> dimensionColumnList) {
		this.dimensionColumnList = dimensionColumnList;
	}

	public List<String> getFactColumnList() {
		return factColumnList;
	}

	public void setFactColumnList(List<String> factColumnList) {
		this.factColumnList = factColumnList;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLookupSqlId() {
		return lookupSqlId;
	}

	public void setLookupSqlId(String lookupSqlId) {
		this.lookupSqlId = lookupSqlId;
	}

	public List<QueryRender> getRenderList() {
		return renderList;
	}

	public void setRenderList(List<QueryRender> renderList) {
		this.renderList = renderList;
	}

	public List<ColumnQuery> getColumnQueryList() {
		return columnQueryList;
	}

	public void setColumnQueryList(List<ColumnQuery> columnQueryList) {
		this.columnQueryList = columnQueryList;
	}
}
