/*
 * Implements the service by delegating every call to the RestDAO, which must be set through
 * setRestDAO before use. run_item reduces a run result to one item, and runext runs up to three
 * statements named in the values, each on a clone of them merged with its own JSON parameters.
 */
package com.torriRa.baas.common.service.impl;

import com.torriRa.baas.common.dao.RestDAO;
import com.torriRa.baas.common.model.ZValue;
import com.torriRa.baas.common.service.RestService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

public class RestServiceBase  implements RestService {
	protected Log log = LogFactory.getLog(getClass());
	public ApplicationContext context;
	
	public RestDAO restDAO = null;
	
	public void setRestDAO(RestDAO restDAO) {
		this.restDAO = restDAO;
	}
    public RestDAO getRestDAO() {
    	return restDAO;
	}
	public int getCnt(ZValue zvl) throws Exception {
		return restDAO.getCnt(zvl);
	}
	public List<ZValue> run(String sqlid, ZValue zvl) throws Exception {
		List<ZValue> ret = null;
		try {
			ret = restDAO.run(sqlid,zvl);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		return ret;
	}
	public List<ZValue>	getList(ZValue zvl) throws Exception {
		return restDAO.getList(zvl);
	}

	public ZValue get(ZValue zvl) throws Exception {
		return restDAO.get(zvl);
	}

	public void update(ZValue zvl) throws Exception {
		restDAO.update(zvl);
	}
	public void insert(ZValue zvl) throws Exception {
		restDAO.insert(zvl);
	}

	public void delete(ZValue zvl) throws Exception {
		restDAO.delete(zvl);
	}
	
	public ZValue run_item(String sqlid, ZValue zvl) throws Exception {
		List<ZValue> ret = null;
		ZValue zvret = null;
		try {
			ret = restDAO.run(sqlid,zvl);
			// No row gives an empty item; a failed statement is thrown to the caller
			zvret = ret.size() > 0 ? ret.get(0) : new ZValue();
			
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		return zvret;
	}
	// Merges the JSON object held in the value szparam into the values
	public void set_paramdetail(ZValue zvl , String szparam) throws Exception {
		// A null value leaves zvl unchanged; e.g. a value {"a":1,"b":"x"} adds a="1" and b="x",
		// replacing any entries already under those names.
		String params = zvl.getString(szparam);
		if(params == null)
			return ;
		try {
			JSONObject paramsJson = (JSONObject) new JSONParser().parse(params);
			// Every value is stored as its toString text, so nested objects become JSON text and a
			// JSON null throws NullPointerException, which is rethrown like a parse error or a
			// non-object.
			for(Object key : paramsJson.keySet())
				zvl.put((String)key, paramsJson.get(key).toString());
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	// Runs the statements named by act1..act3 in turn and returns the last result
	@SuppressWarnings("unchecked")
	public List<ZValue> runext(String sqlids, ZValue zvl) throws Exception {
		List<ZValue> ret = null;
		String szsqlid="";
		int i=1;
		
		// Steps stop at the first act number whose value is null or empty, or after act3; e.g.
		// act1 and act2 set with act3 empty runs two statements and returns the second's result,
		// while no act1 returns null.
		for(i=1;;i++) {
			szsqlid = zvl.getString("act" + i);
			if(szsqlid == null ||
				szsqlid.length()==0)
				break;
			// Each step starts from a clone of the caller's zvl rather than from the previous
			// step's values.
			ZValue	zvl_new = (ZValue)zvl.clone();
			this.set_paramdetail(zvl_new,"param" + i);
			ret = run(szsqlid,zvl_new);
			if(i==3) break;
			
		}
		return ret;
	}
	

	public void setApplicationContext(ApplicationContext context) throws BeansException {
		this.context = context;
	}
}
