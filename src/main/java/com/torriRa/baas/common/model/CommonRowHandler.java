/*
 * Collects the rows of an iBatis row-handler query into a list, copying each row map into a fresh
 * ZValue in the order the rows arrive.
 */
package com.torriRa.baas.common.model;

import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommonRowHandler implements RowHandler {

    private List<ZValue> returnList = new ArrayList<ZValue>();

    public void handleRow(Object rowObject) {


    	ZValue result = new ZValue();
    	try {
    		HashMap<String,Object> rs = (HashMap<String,Object>)rowObject;
    		
	    	result.putAll(rs);
	        
	        returnList.add(result);
        } catch(Exception e) {
        	// A row that fails the cast or copy is printed and skipped, since the add is never
        	// reached.
        	e.printStackTrace();
        }
    }

    public List<ZValue> getReturnList() {
        return returnList;
    }
}
