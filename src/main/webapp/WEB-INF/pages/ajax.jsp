<%@ page contentType="application/json; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%
	String callback = (String) request.getAttribute( "callback" );
	Object retJson = request.getAttribute( "retJson" );
	if ( callback == null || callback.length() == 0 ) {
		out.print( retJson );
	} else {
		out.print( callback + "(" + retJson + ")" );
	}
%>
