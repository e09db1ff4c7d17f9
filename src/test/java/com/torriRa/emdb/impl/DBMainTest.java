/*
 * First creates a Derby database over plain JDBC. Then checks that DBMain opens that existing
 * database, and throws SQLException for a name that has no database instead of creating one.
 */
package com.torriRa.emdb.impl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

public class DBMainTest {

	@Test
	public void opensAnExistingDatabaseOnly() throws Exception {
		// Derby reads its home once per JVM: use the one the tests run with (target/).
		String home = System.getProperty( "derby.system.home" );
		DriverManager.getConnection( "jdbc:derby:dbmain;create=true" ).close();

		assertNotNull( new DBMain( home, "dbmain", 10115 ).m_conn );
		try {
			new DBMain( home, "nosuchdb", 10115 );
			fail( "opened" );
		} catch ( SQLException expected ) {
		}
	}
}
