/*
 * Holds the logged-in user's id and whether that user is a site administrator, which stays false
 * until set.
 */
package com.torriRa.baas.common.model;

public class UserInfo {
	private String m_loginuserid=null;
	private boolean m_issiteadmin=false;
	
	public String getUserid() {
		return m_loginuserid;
	}
	public void setUserid(String szloginuserid) {
		this.m_loginuserid=szloginuserid;
	}
	public void set_issiteadmin(boolean bisadmin){
		this.m_issiteadmin=bisadmin;
	}
	public boolean isSiteAdmin(){
		return m_issiteadmin;
	}
}
