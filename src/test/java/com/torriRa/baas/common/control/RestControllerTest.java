/*
 * Shared fixture and tests for the REST handlers that AppContext builds. setUp creates both
 * controllers, and other test classes call it too. They then use the static call helper, which
 * turns name/value pairs into a GET request, stores a new response in the static response field
 * and returns the handler's ModelAndView. Each test instance gets its own process name, so rows
 * inserted by one test are not seen by another.
 */
package com.torriRa.baas.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.torriRa.baas.common.AppContext;
import com.torriRa.baas.common.model.ZValue;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

/**
 * The handlers as AppContext builds them, on the Derby database under target/.
 */
public class RestControllerTest {

	/**
	 * It is public and static so that tests in other packages can use it after calling setUp.
	 */
	public static RestController restController;
	static RestSIController restSIController;
	/**
	 * Every call replaces this field, so read it before the next call.
	 */
	static MockHttpServletResponse response;
	/**
	 * JUnit creates a new instance for each test method, so each test gets a fresh name for its
	 * rows.
	 */
	String processName = "t" + System.nanoTime();

	@BeforeClass
	public static void setUp() throws Exception {
		AppContext appContext = new AppContext();
		// Every call to setUp builds new controllers from a new AppContext, replacing those from
		// any earlier call.
		restController = appContext.restController();
		restSIController = appContext.restSIController();
	}

	public static ModelAndView call( RestControlBase controller, String... nameValues ) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest( "GET", "/rest.rt" );
		// nameValues is read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for ( int i = 0; i < nameValues.length; i += 2 )
			request.addParameter( nameValues[i], nameValues[i + 1] );
		response = new MockHttpServletResponse();
		return controller.handleRequest( request, response );
	}

	static Object json( ModelAndView mv ) {
		// Parses the JSON text that the handler put in the retJson model entry.
		return JSONValue.parse( (String) mv.getModel().get( "retJson" ) );
	}

	void insert( String day, int pv ) throws Exception {
		ZValue zvl = new ZValue();
		zvl.put( "qid", "stat.insert" );
		zvl.put( "DAY", day );
		zvl.put( "PROCESS_NAME", processName );
		// Here PV goes in as an Integer, whereas request JSON gives it as text.
		zvl.put( "PV", pv );
		// The row is inserted through the service directly, without any request parsing.
		restController.restService.insert( zvl );
	}

	@Test
	public void runextInsertsThenListsTheRows() throws Exception {
		// Inserts and lists in one runext call. The callback value must reach the model, and the
		// view must be the ajax page.
		ModelAndView mv = call( restSIController, "action", "runext", "params", "{\"PROCESS_NAME\":\"" + processName + "\"}",
				"act1", "stat.insert", "param1", "{\"DAY\":\"2026-12-01\",\"PV\":\"5\"}", "act2", "stat.list", "callback", "cb" );

		List<?> records = (List<?>) ( (Map<?, ?>) json( mv ) ).get( "record_list" );
		assertEquals( 1, records.size() );
		// json-simple parses numbers as Long, so 5 is compared as 5L.
		assertEquals( 5L, ( (Map<?, ?>) records.get( 0 ) ).get( "PV" ) );
		assertEquals( "cb", mv.getModel().get( "callback" ) );
		assertEquals( "/WEB-INF/pages/ajax", mv.getViewName() );

		// With otype old, and PROCESS_NAME as a plain parameter, the answer is a bare array of
		// rows instead of an object with record_list.
		List<?> bare = (List<?>) json( call( restSIController, "action", "runext", "otype", "old", "act1", "stat.list", "PROCESS_NAME", processName ) );
		assertEquals( 1, bare.size() );
	}

	@Test
	public void itemAnswersTheFirstRow() throws Exception {
		insert( "2026-12-02", 2 );
		insert( "2026-12-01", 1 );

		// The rows are inserted with the later day first, and item still answers the row of the
		// earlier day.
		Map<?, ?> item = (Map<?, ?>) json( call( restController, "action", "runext", "qtype", "item", "qid", "stat.list", "PROCESS_NAME", processName ) );
		assertEquals( "2026-12-01", item.get( "DAY" ) );
	}

	static void assertFails( String... nameValues ) {
		// fail throws AssertionError, which is an Error, so it escapes the catch for Exception and
		// the test fails.
		try {
			call( restController, nameValues );
			fail( "no error" );
		} catch ( Exception expected ) {
		}
	}

	@Test
	public void aFailedStatementIsAnErrorAndAMissingRowIsEmpty() throws Exception {
		// Before any row exists under this name, item answers the empty object "{}" and does not
		// throw.
		assertEquals( "{}", call( restController, "action", "runext", "qtype", "item", "qid", "stat.list", "PROCESS_NAME", processName ).getModel().get( "retJson" ) );

		assertFails( "action", "runext", "qtype", "item", "qid", "no.such" );
		// PV "x" is not a number, so the insert fails and runext must throw.
		assertFails( "action", "runext", "act1", "stat.insert", "param1", "{\"DAY\":\"2026-12-01\",\"PV\":\"x\"}" );
		assertFails( "action", "runview", "qid", "no.such" );
		assertFails( "action", "runpage", "p", "ajax", "qid", "no.such" );
		assertFails( "action", "selectCommonListCnt", "qid", "no.such" );
	}

	@Test
	public void runpageOutsideThePagesIsABadRequest() throws Exception {
		// A page path that leaves the pages folder returns no view and sets status 400.
		assertNull( call( restController, "action", "runpage", "p", "../web.xml" ) );
		assertEquals( HttpServletResponse.SC_BAD_REQUEST, response.getStatus() );

		assertEquals( "/WEB-INF/pages/ajax", call( restController, "action", "runpage", "p", "ajax" ).getViewName() );
	}

	@Test
	public void selectCommonListCntAnswersTheCount() throws Exception {
		insert( "2026-12-01", 1 );
		insert( "2026-12-02", 2 );

		call( restController, "action", "selectCommonListCnt", "qid", "stat.count", "PROCESS_NAME", processName );
		// The count is written straight to the response body as a one-element JSON array.
		assertEquals( "[2]", response.getContentAsString() );
	}
}
