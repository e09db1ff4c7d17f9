/*
 * Holds how one query result is shown: its qid, chart type, default label, value and displayed
 * columns, and table header HTML. Renders order themselves by priority so a list of them can be
 * sorted.
 */
package com.torriRa.baas.common.model;

import java.util.List;

public class QueryRender implements Comparable<QueryRender>{
	
	/**
	 * Sort key for compareTo; it defaults to 0, so renders never given a priority tie with each
	 * other.
	 */
	private int priority = 0;
	
	private String qid = null;
	
	private String chartType = null;
	/**
	 * Lists are kept by reference as set, and the getters return that same list.
	 */
	private List<String>  defaultDisplayColumnList = null;
	private String defaultLabelColumn = null;
	private List<String> defaultValueColumnList= null;
	private String tableHeaderHtml = null;
	public String getChartType() {
		return chartType;
	}
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}
	public List<String> getDefaultDisplayColumnList() {
		return defaultDisplayColumnList;
	}
	public void setDefaultDisplayColumnList(List<String> defaultDisplayColumnList) {
		this.defaultDisplayColumnList = defaultDisplayColumnList;
	}
	public String getDefaultLabelColumn() {
		return defaultLabelColumn;
	}
	public void setDefaultLabelColumn(String defaultLabelColumn) {
		this.defaultLabelColumn = defaultLabelColumn;
	}
	public List<String> getDefaultValueColumnList() {
		return defaultValueColumnList;
	}
	public void setDefaultValueColumnList(List<String> defaultValueColumnList) {
		this.defaultValueColumnList = defaultValueColumnList;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	@Override
	public int compareTo(QueryRender o) {
		int result = 0;
		
		// Ascending order: lower priority sorts first, e.g. priorities 2, 0, 1 sort as 0, 1, 2;
		// equal priorities return 0, so a stable sort keeps their original order.
		if(this.getPriority() > o.getPriority()) {
			result = 1;
		} else if(this.getPriority() < o.getPriority()) {
			result = -1;
		} else if(this.getPriority() == o.getPriority()) {
			result = 0;
		}

		return result;
	}
	public String getTableHeaderHtml() {
		return tableHeaderHtml;
	}
	public void setTableHeaderHtml(String tableHeaderHtml) {
		this.tableHeaderHtml = tableHeaderHtml;
	}	
}
