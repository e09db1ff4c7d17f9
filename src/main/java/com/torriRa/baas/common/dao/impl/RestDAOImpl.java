/*
 * Executes iBatis mapped statements through Spring's SqlMapClientTemplate, reading the statement
 * id from the values' qid or, for run, taking it as an argument. run first renders the statement's
 * SQL text with getSqlString, prints it to standard output, then picks update, insert or
 * list-query execution from that text.
 */
package com.torriRa.baas.common.dao.impl;

import com.torriRa.baas.common.dao.RestDAO;
import com.torriRa.baas.common.model.ZValue;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.impl.ExtendedSqlMapClient;
import com.ibatis.sqlmap.engine.mapping.sql.Sql;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.SessionScope;
import com.ibatis.sqlmap.engine.scope.StatementScope;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.orm.ibatis.support.SqlMapClientDaoSupport;

public class RestDAOImpl extends SqlMapClientDaoSupport implements RestDAO{
	
	public SqlMapClient sqlMapClient = null;

	public DataSource getDSource() {
		return this.getSqlMapClient().getDataSource();
	}
	
	// Builds the SQL text of a mapped statement for the given parameter object
	public String getSqlString(SqlMapClient sqlMapClient, String szSqlId,Object param) throws Exception {
	    String szsql=null;
		try {

		// The cast needs the client to be an ExtendedSqlMapClient; otherwise the
		// ClassCastException is printed and rethrown.
		MappedStatement mappedStatement = 
		      	((ExtendedSqlMapClient) sqlMapClient)
		      		.getMappedStatement(szSqlId);
		SessionScope sessionScope = new SessionScope();
		StatementScope statementScope = new StatementScope(sessionScope);
			    
		// initRequest must come before getSql so the statement scope is ready when dynamic SQL is
		// rendered against param, so the text can differ from one parameter object to the next.
		mappedStatement.initRequest(statementScope);	
		Sql sql = mappedStatement.getSql();
		
		szsql = sql.getSql(statementScope, param);
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	    return szsql;
	}

	// Each call runs the statement named by the values' qid
	public int getCnt(ZValue zvl) {
		return (Integer)getSqlMapClientTemplate().queryForObject(zvl.getString("qid"),zvl);
	}
	@SuppressWarnings("unchecked")
	public List<ZValue> getList(ZValue zvl) {
		return getSqlMapClientTemplate().queryForList(zvl.getString("qid"),zvl);
	}
	public ZValue get(ZValue zvl) {
		return (ZValue)getSqlMapClientTemplate().queryForObject(zvl.getString("qid"),zvl);
	}
	public void update(ZValue zvl) {
		getSqlMapClientTemplate().update(zvl.getString("qid"),zvl);
	}
	public void insert(ZValue zvl) {
		getSqlMapClientTemplate().insert(zvl.getString("qid"),zvl);
	}
	public void delete(ZValue zvl) {
		getSqlMapClientTemplate().delete(zvl.getString("qid"),zvl);
	}
	
	public List<ZValue> run(String sqlid,ZValue zvl) throws Exception {
		 int ret=-1;
		 List<ZValue> result=null;
		 
		 
		String szQuery = getSqlString(getSqlMapClient(),sqlid,zvl);
		System.out.println("normalList query["+sqlid+"] : " + szQuery);

		// Statement kind is chosen from the generated SQL text, in any case and spacing
		String szKind = " " + szQuery.toLowerCase().replaceAll("\\s+", " ") + " ";
		// Update is tested before insert, so text holding both words takes this branch; e.g.
		// "UPDATE\n  t SET a=1" becomes " update t set a=1 " and matches here.
		if(szKind.indexOf(" update ")>=0 ) {
			try {
		    ret=getSqlMapClientTemplate().update(sqlid,zvl);
			}catch(Exception e) {
				e.printStackTrace();
				throw e;
			}
			ZValue retItem=new ZValue();
			// The single returned item carries the affected row count under ret.
			retItem.put("ret",ret);
			result=new ArrayList();
			result.add(retItem);
		}else if(szKind.indexOf(" insert ")>=0 ) {
			ZValue insertResult=null;
			try {
		    // The insert's return object is cast to ZValue and added only when not null, so an
		    // insert that returns nothing yields an empty list.
		    insertResult=(ZValue)getSqlMapClientTemplate().insert(sqlid,zvl);
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			result=new ArrayList();
			if(insertResult !=null)
				result.add(insertResult);
		}else {

		    // Text with neither word, such as a select, runs as a list query.
		    result=getSqlMapClientTemplate().queryForList(sqlid,zvl);
		}
		return result;
	}
}
