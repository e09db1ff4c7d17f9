/*
 * Concrete service bean that inherits all behaviour from RestServiceBase unchanged.
 */
package com.torriRa.baas.common.service.impl;

public class RestServiceImpl extends RestServiceBase {
	
}
