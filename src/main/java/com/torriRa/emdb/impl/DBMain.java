package com.torriRa.emdb.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class DBMain {

	String m_szdbname		= null;
	Connection	m_conn		= null;
	
	int m_nport				= 10115;
	String 	m_szdbhome		= null;
	
	//------------------------------------------------------
	public DBMain( String szdbhome, String dbname, int nport) throws Exception {

		m_szdbname = "jdbc:derby:" +  dbname;
		m_szdbhome = szdbhome;
		
		// The location of the database is set by the system property
		// derby.system.home.
		Properties p = System.getProperties();
		// Set JVM-wide before the first embedded connection; the relative database name
		// resolves under this directory.
		p.setProperty("derby.system.home", m_szdbhome); 

		// Load the embedded driver.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");

		// Connect to the database
		m_conn = DriverManager.getConnection(m_szdbname);
		
	}
	
}
