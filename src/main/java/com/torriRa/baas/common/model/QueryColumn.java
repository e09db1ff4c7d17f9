/*
 * Describes one result column by name, kind and unit, and turns it into a JSON object for output.
 * The constants give the expected values for type and unit, though the setters accept any string.
 */
package com.torriRa.baas.common.model;

import java.util.Map;

import org.json.simple.JSONObject;

public class QueryColumn {
	
	public static final String TYPE_DIMENSION = "DIMENSION";	
	public static final String TYPE_METRIC = "METRIC";	
	
	public static final String UNIT_DATE = "DATE";	
	public static final String UNIT_TIME = "TIME";		
	public static final String UNIT_TIMESTAMP = "TIMESTAMP";		
	public static final String UNIT_PERCENT = "PERCENT";	
	public static final String UNIT_DIGIT = "DIGIT";	
	public static final String UNIT_DOLLAR = "DOLLAR";	
	public static final String UNIT_WON = "WON";	
		
	private String column = null;

	private String unit = null;
	private String type = null;
	
	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	/**
	 * Visible only within this package; null fields are written as null values.
	 */
	@SuppressWarnings("unchecked")
	JSONObject	toJSONObject() {
		
		JSONObject retJsonObject = new JSONObject();
		retJsonObject.put("column", column);
		retJsonObject.put("type", type);
		retJsonObject.put("unit", unit);
		
		return retJsonObject;
	}
	/**
	 * Adds a label looked up by column name; a column missing from the map gets a null label, and
	 * a null map throws NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	JSONObject	toJSONObject(Map<String, String> columnToLabelMap) {
		
		JSONObject retJsonObject = new JSONObject();
		retJsonObject.put("label", columnToLabelMap.get(this.column));
		retJsonObject.put("column", column);
		retJsonObject.put("type", type);
		retJsonObject.put("unit", unit);
		
		return retJsonObject;
	}
}
