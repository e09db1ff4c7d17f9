package com.torriRa.baas.common;

import com.torriRa.baas.common.control.RestController;
import com.torriRa.baas.common.dao.RestDAO;
import com.torriRa.baas.common.dao.impl.RestDAOImpl;
import com.torriRa.baas.common.service.RestService;
import com.torriRa.baas.common.service.impl.RestServiceImpl;

import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.annotation.Bean;

@Configurable
public class AppContext {
	
	@Bean
	public RestController restController() {
		RestController restController = new RestController();
		restController.setRestService( restService() );
		return restController;
	}
	
	@Bean
	public RestService restService() {
		RestServiceImpl restService = new RestServiceImpl();
		restService.setRestDAO( restDAO() );
		return restService;
	}
	
	@Bean
	public RestDAO restDAO() {
		RestDAOImpl restDAO = new RestDAOImpl();
		return new RestDAOImpl();
	}
	

}
