/*
 * Plain holder of public text fields, each starting as an empty string.
 */
package com.torriRa.baas.common.model;

public class ContentsOG {
	public String m_title="";
	public String m_timg="";
	public String m_desc="";
	public String m_url="";
	public String m_content="";
	public String m_video="";

}
