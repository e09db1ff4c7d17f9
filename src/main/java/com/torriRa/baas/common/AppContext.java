/*
 * Wires the web tier by hand: each controller gets a RestService whose RestDAO wraps one iBATIS
 * SqlMapClient over an embedded Derby database. The bean methods build objects directly and call
 * one another, so the chain runs from controller to service to DAO to client. Only the client is
 * cached; every restService() or restDAO() call creates a new instance. The view resolver maps
 * view names to JSP files.
 */
package com.torriRa.baas.common;

import com.torriRa.baas.common.control.RestController;
import com.torriRa.baas.common.control.RestSIController;
import com.torriRa.baas.common.dao.RestDAO;
import com.torriRa.baas.common.dao.impl.RestDAOImpl;
import com.torriRa.baas.common.service.RestService;
import com.torriRa.baas.common.service.impl.RestServiceImpl;
import com.ibatis.sqlmap.client.SqlMapClient;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.Bean;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.ibatis.SqlMapClientFactoryBean;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.mvc.multiaction.ParameterMethodNameResolver;
import org.springframework.web.servlet.view.InternalResourceViewResolver;

@Configurable
public class AppContext {
	
	@Bean
	public RestController restController() throws Exception {
		RestController restController = new RestController();
		restController.setRestService( restService() );
		// ParameterMethodNameResolver picks the handler method from a request parameter, named
		// action by default, so /rest.rt?action=runext reaches runext.
		restController.setMethodNameResolver( new ParameterMethodNameResolver() );
		return restController;
	}
	
	@Bean
	public RestSIController restSIController() throws Exception {
		RestSIController restSIController = new RestSIController();
		restSIController.setRestService( restService() );
		restSIController.setMethodNameResolver( new ParameterMethodNameResolver() );
		return restSIController;
	}
	
	@Bean
	public ViewResolver viewResolver() {
		InternalResourceViewResolver viewResolver = new InternalResourceViewResolver();
		// No prefix is set, so controllers pass full paths: /WEB-INF/pages/ajax resolves to
		// /WEB-INF/pages/ajax.jsp.
		viewResolver.setSuffix( ".jsp" );
		return viewResolver;
	}
	
	@Bean
	public RestService restService() throws Exception {
		RestServiceImpl restService = new RestServiceImpl();
		restService.setRestDAO( restDAO() );
		return restService;
	}
	
	@Bean
	public RestDAO restDAO() throws Exception {
		RestDAOImpl restDAO = new RestDAOImpl();
		restDAO.setSqlMapClient( sqlMapClient() );
		return restDAO;
	}
	
	/**
	 * Cached client, null until the first sqlMapClient() call; it is read and written only inside
	 * that synchronized method.
	 */
	SqlMapClient m_sqlMapClient = null;
	
	// The embedded database "baasdb" lives under derby.system.home (else the working folder);
	// its sample schema is created on first start. The @Bean methods run in plain mode and call
	// each other, so the client is built once here and shared.
	synchronized SqlMapClient sqlMapClient() throws Exception {
		if ( m_sqlMapClient != null )
			return m_sqlMapClient;
		// create=true makes Derby create the database when it does not exist yet.
		DataSource dataSource = new DriverManagerDataSource( "jdbc:derby:baasdb;create=true" );
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.addScript( new ClassPathResource( "schema.sql" ) );
		// Failed statements are logged and skipped, so a later start where the schema's objects
		// already exist does not abort.
		populator.setContinueOnError( true );
		DatabasePopulatorUtils.execute( populator, dataSource );
		
		SqlMapClientFactoryBean factory = new SqlMapClientFactoryBean();
		factory.setConfigLocation( new ClassPathResource( "SqlMapConfig.xml" ) );
		factory.setDataSource( dataSource );
		// The factory is not managed by the container here, so afterPropertiesSet must be called
		// by hand to build the client before getObject returns it.
		factory.afterPropertiesSet();
		m_sqlMapClient = factory.getObject();
		return m_sqlMapClient;
	}

}
