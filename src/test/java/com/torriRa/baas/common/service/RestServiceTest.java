/*
 * Runs one statement after another on a single ZValue, changing only qid and PV, through an
 * insert, count, update, item, list and delete cycle on a row under a fresh process name. After
 * the delete, the item lookup must answer null.
 */
package com.torriRa.baas.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torriRa.baas.common.AppContext;
import com.torriRa.baas.common.model.ZValue;

import org.junit.Test;

public class RestServiceTest {

	@Test
	public void eachCallRunsTheStatementNamedByQid() throws Exception {
		RestService restService = new AppContext().restService();
		ZValue zvl = new ZValue();
		zvl.put( "PROCESS_NAME", "s" + System.nanoTime() );
		zvl.put( "DAY", "2026-12-03" );
		zvl.put( "PV", 7 );

		zvl.put( "qid", "stat.insert" );
		restService.insert( zvl );
		zvl.put( "qid", "stat.count" );
		assertEquals( 1, restService.getCnt( zvl ) );

		zvl.put( "PV", 8 );
		zvl.put( "qid", "stat.update" );
		restService.update( zvl );
		zvl.put( "qid", "stat.item" );
		// The update changed PV from 7 to 8, and the item read back carries 8.
		assertEquals( 8, restService.get( zvl ).get( "PV" ) );
		zvl.put( "qid", "stat.list" );
		assertEquals( 1, restService.getList( zvl ).size() );

		zvl.put( "qid", "stat.delete" );
		restService.delete( zvl );
		zvl.put( "qid", "stat.item" );
		assertNull( restService.get( zvl ) );
	}
}
