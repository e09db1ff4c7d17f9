/*
 * A String-keyed map whose typed readers convert a stored value through its toString, and give
 * null for a missing key or a null value.
 */
package com.torriRa.baas.common.model;

import java.util.HashMap;

/**
 * Request values and result rows: a map that iBATIS also fills as a resultClass.
 */
public class ZValue extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public String getString( String key ) {
		Object value = get( key );
		return value == null ? null : value.toString();
	}

	public Boolean getBoolean( String key ) {
		Object value = get( key );
		// Boolean.valueOf is true only for "true" in any case; other text such as "1" or "yes"
		// gives false.
		return value == null ? null : Boolean.valueOf( value.toString() );
	}
}
