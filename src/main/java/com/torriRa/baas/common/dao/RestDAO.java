/*
 * Declares the data access operations the service layer calls, each taking a ZValue of parameters;
 * run executes a statement chosen by its id.
 */
package com.torriRa.baas.common.dao;

import com.torriRa.baas.common.model.ZValue;

import java.util.List;

public interface RestDAO {
	public int getCnt(ZValue zvl) throws Exception;
	public List<ZValue> getList(ZValue zvl) throws Exception;
	public ZValue get(ZValue zvl) throws Exception;
	public void update(ZValue zvl) throws Exception;
	public void insert(ZValue zvl) throws Exception;
	public void delete(ZValue zvl) throws Exception;
	public List<ZValue> run(String sqlid,ZValue mapval) throws Exception;
}
