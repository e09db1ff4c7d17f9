/*
 * Serves the MultiActionController handlers that run named SQL queries for ajax and page requests.
 * Each handler turns the request parameters into a ZValue, fills defaults for qid, qtype and
 * otype, and runs the query through restService. It returns the rows as JSON, either inside a view
 * model or written straight to the response. restService and m_rpthelp are shared by all requests.
 * setRestService must run before any request, because it also loads the sqlid-to-query-metadata
 * map that runvoid reads.
 */
package com.torriRa.baas.common.control;

import com.torriRa.baas.common.model.SqlQueryInfo;
import com.torriRa.baas.common.model.ZValue;
import com.torriRa.baas.common.service.RestService;
import com.torriRa.baas.env.ReportHelper;
import com.torriRa.baas.util.MailHelper;
import com.torriRa.baas.util.Util;
import com.torriRa.baas.util.WebFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.ui.ModelMap;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * 컨트롤러 베이스는 각종 ajax 호출 시에 Service 를 DataModel 기반으로 작업이 수행되며, 결과값을 
 * 정해진 포맷으로 반환하게 된다.  
 */

public class RestControlBase extends MultiActionController {

	protected Log log = LogFactory.getLog( getClass() );
	
	public RestService restService = null;
	
	String m_helpertype = "db";
	
	/**
	 * Initializers run in textual order, so m_helpertype already holds "db" when the helper is
	 * fetched here.
	 */
	ReportHelper m_rpthelp = ReportHelper.getInstance( m_helpertype );
	public void setRestService(RestService restService) {
		this.restService = restService;
		// Fills m_rpthelp's sqlid metadata through the service's DAO, so the service must already
		// hold its DAO when it is passed in.
		m_rpthelp.getSqlidToSqlQueryInfoMap4DB(this.restService.getRestDAO());
	}
	
	
    /**
     * Runs qid through restService.runext. With qtype list, the default, the rows go under
     * record_list; any other qtype merges the single run_item row into the top-level keys. With
     * otype=old only the bare array is returned, so otype=old&qtype=item yields "[]". Renders
     * /WEB-INF/pages/ajax with callback and retJson.
     */
    @RequestMapping
	public ModelAndView runext( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		
		ZValue        zvl    = WebFactory.getAttributesInit( request );
		
		String        sqlid  = zvl.getString( "qid" );
		String   callback = zvl.getString( "callback" );
		
		JSONObject    retValue = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		List<ZValue> result = null;
		ZValue resultItem = null;
		
		String szouttype = zvl.getString( "otype" );
		if ( szouttype == null || szouttype.length() == 0 ) szouttype = "pure";
		String sqltype = zvl.getString( "qtype" );
		if ( sqltype == null || sqltype.length() == 0 ) sqltype = "list";
		if ( sqlid == null || sqlid.length() == 0 ) sqlid = "query.raw";
		
        Util.set_paramdetail( request, zvl );
		if ( "list".equals( sqltype ) ) {
			result = restService.runext( sqlid, zvl );	
			Util.setJSON4List( jsonArray, result );
			retValue.put("record_list", jsonArray );
		} else {
			resultItem = restService.run_item( sqlid, zvl );	
			retValue.putAll( resultItem );
		}	

		ModelAndView mv = new ModelAndView( "/WEB-INF/pages/ajax" );
		
		// callback is null when the parameter is absent; it is added to the model next to retJson.
		mv.addObject( "callback", callback );
		
		if ( ( "old".equals( szouttype ) == false ) ) {
			mv.addObject( "retJson", retValue.toString() );
		} else {
			mv.addObject( "retJson", jsonArray.toString() );
		}
		return mv;
	}
    
    

	/**
	 * Same flow as runext, but it uses restService.run for lists and then may send a mail whose
	 * body is the file named by the MAIL_FILE context parameter.
	 */
	@RequestMapping
	public ModelAndView runview( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		
		String szMailFilePath = "";
		String SMTP_AUTH_PWD = "";
		String SMTP_SERVER = "";
		String SMTP_PORT = "";
		String SMTP_AUTH_ID = "";
		String SMTP_SENDER = "";
		String SMTP_MAIL_FILE = "";
		String SMTP_MAIL_ACTIVATE = "";
		
		// A missing init parameter makes toString() throw on null, and the catch leaves the
		// remaining values empty. MAIL_ACTIVATE is read after the server, port, id, password,
		// sender and file, so a missing MAIL_PORT also leaves activation empty and no mail is
		// sent.
		try {
			ServletContext servletContext = request.getSession().getServletContext();
			SMTP_SERVER = ( servletContext.getInitParameter("MAIL_SVR")).toString();		
			SMTP_PORT = ( servletContext.getInitParameter("MAIL_PORT")).toString();
			SMTP_AUTH_ID = ( servletContext.getInitParameter("MAIL_ID")).toString();
			SMTP_AUTH_PWD = ( servletContext.getInitParameter("MAIL_PWD")).toString();
			SMTP_SENDER = ( servletContext.getInitParameter("MAIL_SENDER")).toString();
			SMTP_MAIL_FILE = ( servletContext.getInitParameter("MAIL_FILE")).toString();
			SMTP_MAIL_ACTIVATE = ( servletContext.getInitParameter("MAIL_ACTIVATE")).toString();
			szMailFilePath = servletContext.getRealPath( "/" + SMTP_MAIL_FILE );	
		} catch( Exception ex ) {
			
		}
		
		ZValue        zvl    = WebFactory.getAttributesInit( request );
		
		String        sqlid  = zvl.getString( "qid" );
		String   callback = zvl.getString( "callback" );
		
		JSONObject    retValue = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		List<ZValue> result = null;
		ZValue resultItem = null;
		
		String szouttype = zvl.getString( "otype" );
		if ( szouttype == null || szouttype.length() == 0 ) szouttype = "pure";
		String sqltype = zvl.getString( "qtype" );
		if ( sqltype == null || sqltype.length() == 0 ) sqltype = "list";
		if ( sqlid == null || sqlid.length() == 0 ) sqlid = "query.raw";
		
        Util.set_paramdetail( request, zvl );
		if ( "list".equals( sqltype ) ) {
			result = restService.run( sqlid, zvl );	
			Util.setJSON4List( jsonArray, result );
			retValue.put("record_list", jsonArray );
		} else {
			resultItem = restService.run_item( sqlid, zvl );	
			retValue.putAll( resultItem );
		}	
		
		// Mail goes out only when MAIL_ACTIVATE is exactly "true". Recipient, username, userid and
		// subject come from the request, and the body is read from the web-app file as UTF-8.
		if ( "true".equals( SMTP_MAIL_ACTIVATE ) ) {
			MailHelper mailHelper = new MailHelper();
			mailHelper.set_server( SMTP_AUTH_ID, SMTP_AUTH_PWD, SMTP_SERVER, SMTP_PORT );
			mailHelper.postMail( zvl.getString( "recipient" ), zvl.getString( "username" ), zvl.getString( "userid" ),
					zvl.getString( "subject" ), SMTP_SENDER, Util.getFileContent( szMailFilePath, "utf-8" ) );
		}

		ModelAndView mv = new ModelAndView( "/WEB-INF/pages/ajax" );
		
		mv.addObject( "callback", callback );
		
		if ( ( "old".equals( szouttype ) == false ) ) {
			mv.addObject( "retJson", retValue.toString() );
		} else {
			mv.addObject( "retJson", jsonArray.toString() );
		}
		return mv;
	}
	
	/**
	 * Like runview without mail, but it renders the page named by the p parameter and also exposes
	 * the raw result list, which stays null for a non-list qtype.
	 */
	@RequestMapping
	public ModelAndView runpage( HttpServletRequest request, HttpServletResponse response ) throws Exception {
		ZValue        zvl    = WebFactory.getAttributesInit( request );
		
		String        sqlid  = zvl.getString( "qid" );
		String   callback = zvl.getString( "callback" );
		
		JSONObject    retValue = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		List<ZValue> result = null;
		
		String szouttype = zvl.getString( "otype" );
		if ( szouttype == null || szouttype.length() == 0 ) szouttype = "pure";
		ZValue resultItem = null;
		String sqltype = zvl.getString( "qtype" );
		if ( sqltype == null || sqltype.length() == 0 ) sqltype = "list";
		if ( sqlid == null || sqlid.length() == 0 ) sqlid = "query.raw";
		
        Util.set_paramdetail( request, zvl );
		if ( "list".equals( sqltype ) ) {
			result = restService.run( sqlid, zvl );	
			Util.setJSON4List( jsonArray, result );
			retValue.put("record_list", jsonArray );
		} else {
			
			resultItem = restService.run_item( sqlid, zvl );	
			retValue.putAll( resultItem );
		}	
				
		// cleanPath folds .. segments first, so p=../web.xml becomes /WEB-INF/web.xml, fails the
		// prefix check and gets a 400 with no view.
		String pageView = StringUtils.cleanPath( "/WEB-INF/pages/" + zvl.getString("p") );
		if ( !pageView.startsWith( "/WEB-INF/pages/" ) ) {
			response.sendError( HttpServletResponse.SC_BAD_REQUEST );
			return null;
		}
		ModelAndView mv = new ModelAndView( pageView );
		
		mv.addObject( "callback", callback );
		
		if ( ( "old".equals( szouttype ) == false ) ) {
			mv.addObject( "retJson", retValue.toString() );
		} else {
			mv.addObject( "retJson", jsonArray.toString() );
		}
		
		mv.addObject( "result", result );
		
		System.out.println("[runpage] record result : " + retValue.toString() );
		
		return mv;
	}
	
	
	
	/**
	 * Writes JSON straight to the response instead of rendering a view. With only_meta unset or
	 * false it runs the query limited to the requested columns. Otherwise it returns the query's
	 * metadata and, when one is defined, the rows of its lookup query.
	 */
	@RequestMapping
	public void runvoid( HttpServletRequest request, HttpServletResponse response, ModelMap model ) throws Exception {
		
		ZValue        zvl    = WebFactory.getAttributesInit( request );
		
		String        sqlid  = zvl.getString( "qid" );
		String   callback    = zvl.getString( "callback" );
		Boolean  onlyMeta    = zvl.getBoolean("only_meta");
		String   reqSortColumn    = zvl.getString( "column_sort_column" ) ;
		String   reqSortOrder     = zvl.getString( "column_sort_order" ) ;
		String   sortColumn  = "";
		String   szDisplayColumnList = zvl.getString("display_column_list");
		String   searchWord  = zvl.getString("search_word");
		JSONArray jsonArray = new JSONArray();
		List<ZValue> result = null;
		
		JSONObject retValue = new JSONObject();
        String szouttype = zvl.getString( "otype" );
        if ( szouttype == null || szouttype.length() == 0 ) szouttype = "pure";
        
        ZValue resultItem = null;
        String sqltype = zvl.getString( "qtype" );
        if ( sqltype == null || sqltype.length() == 0 ) sqltype = "list";
        if ( sqlid == null || sqlid.length() == 0 ) sqlid = "query.raw";
        
        

        Util.set_paramdetail( request, zvl );
        
		SqlQueryInfo queryInfo = m_rpthelp.get(sqlid);
		if(onlyMeta == null || onlyMeta == false) {
			List<String>   displayColumnList   = new ArrayList<String>();
			Set<String> displayColumnSet  = new HashSet<String>();
			if(szDisplayColumnList != null && szDisplayColumnList.trim().length() > 0) {
				// display_column_list is comma-separated, and its tokens are trimmed and
				// upper-cased, so " name, amt" gives [NAME, AMT].
				StringTokenizer st = new StringTokenizer(szDisplayColumnList,",");
				while (st.hasMoreTokens()) {
					String column = st.nextToken().trim();
					displayColumnSet.add(column.toUpperCase());
					displayColumnList.add(column.toUpperCase());
				}
			}
			boolean hasDisplayColumn = false;
			
			List<String>   dimensionColumnList = new ArrayList<String>();
			// The dimension and fact lists keep only requested columns, in the metadata's order
			// rather than the request's. With dimensions [NAME, REGION], facts [AMT] and a request
			// of "amt,name", the result is dimensions [NAME] and facts [AMT], while
			// displayColumnList stays [AMT, NAME].
			for(String column : queryInfo.getDimensionColumnList()) {
				if(displayColumnSet.contains(column.toUpperCase())) {
					dimensionColumnList.add(column.toUpperCase());
					hasDisplayColumn = true;
				}
			}
			List<String>   factColumnList      = new ArrayList<String>();
			for(String column : queryInfo.getFactColumnList()) {
				if(displayColumnSet.contains(column.toUpperCase())) {
					factColumnList.add(column.toUpperCase());
					hasDisplayColumn = true;
				}
			}
			// No requested column matched: fall back to all dimension and fact columns
			if(hasDisplayColumn == false && queryInfo != null) {
				// Both typed lists are still empty here because nothing matched, so they end up
				// holding every dimension and fact column. The display list is rebuilt in that
				// same order.
				displayColumnList   = new ArrayList<String>();
				for(String column : queryInfo.getDimensionColumnList()) {
					dimensionColumnList.add(column.toUpperCase());
					displayColumnList.add(column.toUpperCase());
				}
				for(String column : queryInfo.getFactColumnList()) {
					factColumnList.add(column.toUpperCase());
					displayColumnList.add(column.toUpperCase());
				}
			}
			
			// The lists go into zvl, so the named query receives them as parameters together with
			// the request values.
			zvl.put("dimension_column_list", dimensionColumnList );
			zvl.put("fact_column_list",      factColumnList );
			zvl.put("display_column_list",   displayColumnList);
			
			System.out.println("dimension 목록 크기: " + dimensionColumnList.size());
			System.out.println("fact 목록 크기: "      + factColumnList.size());
			
			result = restService.run( sqlid, zvl );	
			retValue = m_rpthelp.getJsonObjectOfQueryResult( sqlid, result, displayColumnList);
		}
		else {
			// Metadata only: no row query runs for sqlid itself, and no column list is passed.
			retValue = m_rpthelp.getJsonObjectOfQueryMeta( sqlid,  null);
			System.err.println("그룹 클래스명 : " +  ( zvl.get("PROCESS_NAME") == null ? null : zvl.get("PROCESS_NAME").getClass().getName() ) );
			System.err.println("그룹 내용 : " +  zvl.get("PROCESS_NAME") );
			// Add sub lookup table if it exists
			if(queryInfo.getLookupSqlId() != null) {
				List<ZValue> subResult = restService.run( queryInfo.getLookupSqlId(), zvl );
				JSONObject lookupJsonObject = m_rpthelp.getJsonObjectOfQueryResult(queryInfo.getLookupSqlId(), subResult, null);
				retValue.put("lookup", lookupJsonObject);
			}
		}
		

		
	    // Because the handler returns void and writes the response itself, no view is rendered.
	    response.setContentType("application/x-json; charset=utf-8");
	    
	    PrintWriter printWriter = null;
	    try {
			printWriter = response.getWriter();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	    
		printWriter.print( retValue.toString() );
	    printWriter.flush();
	    // Closing the writer commits the JSON, and nothing else may write to the response
	    // afterwards.
	    printWriter.close();
	    
	}
	
	
	/**
	 * Returns the count that restService.getCnt gives for the whole parameter set as a one-element
	 * JSON array, so a count of 42 is written as [42].
	 */
	@RequestMapping
	public void selectCommonListCnt( HttpServletRequest request, HttpServletResponse response, ModelMap model ) throws Exception {
		
		ZValue        zvl    = WebFactory.getAttributesInit( request );
	    
		int result = 0;
		JSONArray jsonArray = new JSONArray();
		
		result = restService.getCnt( zvl );
		jsonArray.add( result );
		
	    response.setContentType("application/x-json; charset=utf-8");
	    
	    PrintWriter printWriter = null;
	    try {
			printWriter = response.getWriter();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	    
		printWriter.print( jsonArray.toString() );
	    printWriter.flush();
	    printWriter.close();
	}
}
