/*
 * Tests the runvoid report action against three rows that are inserted once for the class under a
 * process name unique to this run. runvoid puts the action and the PROCESS_NAME params in front of
 * any extra pairs, then parses the JSON the controller wrote to the shared response. The tests
 * cover the column order in record_list, the only_meta metadata with its lookup answer, and the
 * error for an unknown qid.
 */
package com.torriRa.baas.common.control;

import static com.torriRa.baas.common.control.RestControllerTest.call;
import static com.torriRa.baas.common.control.RestControllerTest.response;
import static com.torriRa.baas.common.control.RestControllerTest.restController;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * runvoid: report data and metadata from resource/wn/sql_info.xml and code_to_label.xml.
 */
public class ReportTest {

	/**
	 * nanoTime gives every run a new name, so rows from earlier runs in the shared database don't
	 * change the expected results.
	 */
	static String processName = "r" + System.nanoTime();

	@BeforeClass
	public static void insertRows() throws Exception {
		RestControllerTest.setUp();
		// A single runext call runs stat.insert three times, each with its own paramN and the
		// shared PROCESS_NAME params. Two of the rows fall on the same day, so the report's total
		// for that day can be checked.
		call( restController, "action", "runext", "params", "{\"PROCESS_NAME\":\"" + processName + "\"}",
				"act1", "stat.insert", "param1", "{\"DAY\":\"2026-12-02\",\"PV\":\"2\"}",
				"act2", "stat.insert", "param2", "{\"DAY\":\"2026-12-01\",\"PV\":\"1\"}",
				"act3", "stat.insert", "param3", "{\"DAY\":\"2026-12-02\",\"PV\":\"3\"}" );
	}

	static Map<?, ?> runvoid( String... nameValues ) throws Exception {
		// copyOf pads the four fixed strings with nulls up to the full length, and arraycopy then
		// fills the slots from index 4. For example, two extra pairs give an array of 8.
		String[] all = Arrays.copyOf( new String[] { "action", "runvoid", "params", "{\"PROCESS_NAME\":\"" + processName + "\"}" }, 4 + nameValues.length );
		System.arraycopy( nameValues, 0, all, 4, nameValues.length );
		call( restController, all );
		// The JSON is read from the response field that call has just replaced, not from the
		// ModelAndView.
		return (Map<?, ?>) JSONValue.parse( response.getContentAsString() );
	}

	@Test
	public void recordsFollowTheDisplayColumns() throws Exception {
		Map<?, ?> report = runvoid( "qid", "report.stat", "display_column_list", "pv, DAY" );
		// With "pv, DAY", rows come back as PV then DAY, so the lowercase name and the space after
		// the comma still match. The same-day rows 2 and 3 appear as one row with 5, and the days
		// are in ascending order.
		assertEquals( "[[1,\"2026-12-01\"],[5,\"2026-12-02\"]]", JSONValue.toJSONString( report.get( "record_list" ) ) );
		// PV has no label of its own, so it gets the fallback text unlabeld(PV).
		assertEquals( "unlabeld(PV)", ( (Map<?, ?>) ( (List<?>) report.get( "column_info_list" ) ).get( 0 ) ).get( "label" ) );

		// NONE applies no display selection, so rows keep the query's own column order: DAY, then
		// PV.
		report = runvoid( "qid", "report.stat", "display_column_list", "NONE" );
		assertEquals( "[[\"2026-12-01\",1],[\"2026-12-02\",5]]", JSONValue.toJSONString( report.get( "record_list" ) ) );
	}

	@Test
	public void onlyMetaAnswersTheMetadataAndTheLookup() throws Exception {
		// only_meta answers the metadata in place of rows.
		Map<?, ?> meta = runvoid( "qid", "report.stat", "only_meta", "true" );

		assertEquals( "Page views by day", meta.get( "label" ) );
		// Each column carries its label and its type, either dimension or fact.
		assertEquals( JSONValue.parse( "[{\"column\":\"DAY\",\"label\":\"Day\",\"type\":\"dimension\"},{\"column\":\"PV\",\"label\":\"unlabeld(PV)\",\"type\":\"fact\"}]" ),
				meta.get( "column_info_list" ) );
		List<?> renders = (List<?>) meta.get( "render_list" );
		assertEquals( 1L, ( (Map<?, ?>) renders.get( 0 ) ).get( "priority" ) );
		// json-simple parses numbers as Long, so Integer.MAX_VALUE is cast to long for the
		// comparison.
		assertEquals( (long) Integer.MAX_VALUE, ( (Map<?, ?>) renders.get( 1 ) ).get( "priority" ) );
		// This header uses the display label "Page views" for PV, although the column's own label
		// is the fallback.
		assertEquals( "<tr><th>Day</th><th>Page views</th></tr>\n", ( (Map<?, ?>) renders.get( 1 ) ).get( "table_header_html" ) );
		// The PROCESS_NAME column is tied to the report.lookup query, which takes PROCESS_NAME as
		// its parameter.
		assertEquals( JSONValue.parse( "[{\"column\":\"PROCESS_NAME\",\"qid\":\"report.lookup\",\"param_column_list\":[\"PROCESS_NAME\"]}]" ),
				meta.get( "column_query_list" ) );
		Map<?, ?> lookup = (Map<?, ?>) meta.get( "lookup" );
		// The lookup ran with this run's PROCESS_NAME and answers exactly that one value.
		assertEquals( "[[\"" + processName + "\"]]", JSONValue.toJSONString( lookup.get( "record_list" ) ) );

		// This call has no params and so no PROCESS_NAME, and the lookup answers an empty
		// record_list.
		call( restController, "action", "runvoid", "qid", "report.stat", "only_meta", "true" );
		meta = (Map<?, ?>) JSONValue.parse( response.getContentAsString() );
		assertEquals( "[]", JSONValue.toJSONString( ( (Map<?, ?>) meta.get( "lookup" ) ).get( "record_list" ) ) );
	}

	@Test
	public void anUnknownReportIsAnError() {
		// assertFails passes only when handleRequest throws.
		RestControllerTest.assertFails( "action", "runvoid", "qid", "no.such" );
	}
}
