/*
 * Service contract over RestDAO: the CRUD calls and run pass through, run_item returns the first
 * row of run, and runext chains several statements; getRestDAO exposes the DAO itself.
 */
package com.torriRa.baas.common.service;

import com.torriRa.baas.common.dao.RestDAO;
import com.torriRa.baas.common.model.ZValue;

import java.util.List;

public interface RestService {
	public int getCnt(ZValue zvl) throws Exception;
	public List<ZValue> getList(ZValue zvl) throws Exception;
	public ZValue get(ZValue zvl) throws Exception;
	public void update(ZValue zvl) throws Exception;
	public void insert(ZValue zvl) throws Exception;
	public void delete(ZValue zvl) throws Exception;
	public List<ZValue> run(String sqlid, ZValue zvl) throws Exception;
	public ZValue run_item(String sqlid, ZValue zvl) throws Exception;
	public List<ZValue> runext(String sqlids, ZValue zvl) throws Exception;
	public RestDAO getRestDAO();
}
