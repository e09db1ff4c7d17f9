/*
 * Builds a ZValue from a servlet request by mapping each parameter name to its value; a request
 * without parameters gives an empty map.
 */
package com.torriRa.baas.util;

import com.torriRa.baas.common.model.ZValue;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class WebFactory {

	//--------------------------------------------------------------------------------
	// Copies the request parameters into a ZValue.
	public static ZValue getAttributesInit( HttpServletRequest request ) {
		
		ZValue zvl = new ZValue();
		Enumeration<?> names = request.getParameterNames();
		while ( names.hasMoreElements() ) {
			String name = (String) names.nextElement();
			// getParameter returns only the first value, so a repeated parameter keeps just one.
			zvl.put( name, request.getParameter( name ) );
		}
		return zvl;
	}
}
