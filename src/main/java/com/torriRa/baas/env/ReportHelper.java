/*
 * Loads report metadata from two XML resources and turns it into JSON for clients. A code-to-label
 * file maps codes, both SQL ids and column names, to display labels. A SQL-info file describes,
 * per SQL id, its dimension and fact columns, chart renders and column queries, and is parsed into
 * SqlQueryInfo objects that take their labels from the first map. Both maps are built on first use
 * and cached in the instance, which getInstance shares as a singleton. getJsonObjectOfQueryMeta
 * turns one SqlQueryInfo into JSON, and getJsonObjectOfQueryResult adds the rows of a query
 * result, ordered to match that column list.
 */
package com.torriRa.baas.env;

import com.torriRa.baas.common.dao.RestDAO;
import com.torriRa.baas.common.model.ColumnQuery;
import com.torriRa.baas.common.model.QueryRender;
import com.torriRa.baas.common.model.SqlQueryInfo;
import com.torriRa.baas.common.model.ZValue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReportHelper {
	/**
	 * Shared instance created by getInstance; being static, there is one per class loader.
	 */
	public static ReportHelper m_myself = null;
	/**
	 * Built on the first call to getCodeToLabelMap; it stays null, and is rebuilt on the next
	 * call, when parsing fails.
	 */
	protected Map<String, String> codeToLabelMap = null;
	/**
	 * Keyed by each entry's id attribute; an id that repeats keeps the last entry read.
	 */
	protected Map<String, SqlQueryInfo> sqlidToSqlQueryInfoMap = null;
	/**
	 * Directory that each resource path is appended to when the classpath lookup fails.
	 */
	final String M_BASE = "D:/ccmedia/webnibbler/webadmin/htdocs_baas/WEB-INF/classes";
	String m_code_to_label = "/resource/wn/code_to_label.xml";
	String m_sqlinfo = "/resource/wn/sql_info.xml";
	String m_sztype = null;
	RestDAO m_restDao = null;
	
	/**
	 * The first caller's szcalltype decides whether the SQL info is loaded at construction; later
	 * calls return the same object and ignore their argument. Synchronized so two concurrent first
	 * calls cannot build two instances.
	 */
	public static synchronized ReportHelper getInstance(String szcalltype) {
		if (m_myself == null)
			m_myself = new ReportHelper(szcalltype);
		return m_myself;
	}
	
	public ReportHelper(String szcalltype){
		// Only the "xml" call type or null loads the SQL info now; any other value leaves the map
		// null, and get returns null, until getSqlidToSqlQueryInfoMap or
		// getSqlidToSqlQueryInfoMap4DB is called.
		if(sqlidToSqlQueryInfoMap == null && ("xml".equals(szcalltype) || szcalltype==null)){
			getSqlidToSqlQueryInfoMap();
		}
		
	}
	
	public void getSqlidToSqlQueryInfoMap4DB(RestDAO restDAO){
		// Keeps the DAO in m_restDao; the map itself is still read from the same XML resource, and
		// only when it is not already loaded.
		m_restDao = restDAO;
		getSqlidToSqlQueryInfoMap();
	}
	
	public SqlQueryInfo get(String sqlid){ 
		SqlQueryInfo sqlinfo = null;
		try{
			// A null map throws here and is caught, so a missing map and an unknown sqlid both
			// give null.
			sqlinfo = sqlidToSqlQueryInfoMap.get(sqlid);
		}catch(Exception xe){
			
		}
		return sqlinfo;
	}
	
	public Map<String, String> getCodeToLabelMap() {
		String szfile = m_code_to_label;
		if(codeToLabelMap == null){
			InputStream is = null;
			// The classpath resource is tried first; when it is absent or cannot be opened, the
			// same path under M_BASE is tried, and if that also fails the stream stays null.
			try {
				is = this.getClass().getResourceAsStream(szfile);
				// a missing resource comes back as null: the fallback below takes it then
				if(is == null)
					throw new FileNotFoundException(szfile);
			}catch(Exception exb){
				// fall back to the local build directory
				System.out.println(M_BASE+szfile);
				try{
					is = new FileInputStream(M_BASE+szfile);
				}catch(Exception exs){
					
				}
			}
			
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Turns off resolution of external general and parameter entities, so the parser
				// does not fetch content the document refers to.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				NodeList nodeList = doc.getElementsByTagName("entry");
				// The map is created only after parse succeeds, so a parse failure leaves the
				// field null and the next call tries again.
				codeToLabelMap = new HashMap<String, String>();
				for(int idx = 0; idx < nodeList.getLength(); idx++){
					Element entryElement = (Element)nodeList.item(idx);
					// The code attribute is the key and the element's full text the label; a
					// repeated code keeps the last label.
					String key = entryElement.getAttribute("code");
					String value = entryElement.getTextContent();
					codeToLabelMap.put(key, value);	
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return codeToLabelMap;
	}
	
	public Map<String, SqlQueryInfo> getSqlidToSqlQueryInfoMap() {
		String szfile = m_sqlinfo;
		if(sqlidToSqlQueryInfoMap == null){
			InputStream is = null;
			try {
				is = this.getClass().getResourceAsStream(szfile);
				// a missing resource comes back as null: the fallback below takes it then
				if(is == null)
					throw new FileNotFoundException(szfile);
			}catch(Exception exb){
				// fall back to the local build directory
				System.out.println(M_BASE+szfile);
				try{
					is = new FileInputStream(M_BASE+szfile);
				}catch(Exception exs){
					
				}
			}
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				sqlidToSqlQueryInfoMap = new HashMap<String, SqlQueryInfo>();
				NodeList nodeList = doc.getElementsByTagName("entry");
				for(int idx = 0; idx < nodeList.getLength(); idx++){
					Element entryElement = (Element)nodeList.item(idx);
					String sqlid = entryElement.getAttribute("id");
					// The label is looked up by the SQL id itself, which loads the code-to-label
					// file now if needed; an id with no entry gets a null label.
					String label = getCodeToLabelMap().get(sqlid);
					List<String> dimensionColumnList = new ArrayList<String>();
					// getElementsByTagName matches descendants at any depth, and only the first
					// match is read. Its text is split on commas, trimmed and upper-cased, so "
					// region, sales_amt " becomes [REGION, SALES_AMT].
					NodeList columnListNodeList = entryElement.getElementsByTagName("dimension_column_list");
					if(columnListNodeList.getLength() > 0){
						Element columnListElement = (Element)columnListNodeList.item(0);
						String value = columnListElement.getTextContent();
						StringTokenizer stringTokenizer = new StringTokenizer(value,",");
						while(stringTokenizer.hasMoreTokens()){
							String column = stringTokenizer.nextToken();
							dimensionColumnList.add(column.trim().toUpperCase());
						}
					}
					List<String> factColumnList = new ArrayList<String>();
					// Parsed the same way as the dimension columns: first element only,
					// comma-split, trimmed, upper-cased.
					NodeList factColumnListNodeList = entryElement.getElementsByTagName("fact_column_list");
					if(factColumnListNodeList.getLength() > 0){
						Element columnListElement = (Element)factColumnListNodeList.item(0);
						String value = columnListElement.getTextContent();
						StringTokenizer stringTokenizer = new StringTokenizer(value,",");
						while(stringTokenizer.hasMoreTokens()){
							String column = stringTokenizer.nextToken();
							factColumnList.add(column.trim().toUpperCase());
						}
					}
					List<QueryRender> queryRenderList = new ArrayList<QueryRender>();
					NodeList renderListNodeList = entryElement.getElementsByTagName("render");
					for(int idxRender = 0; idxRender < renderListNodeList.getLength(); idxRender++){
						Element renderElement = (Element)renderListNodeList.item(idxRender);
						
						String qid = renderElement.getAttribute("qid");
						String chartType = renderElement.getAttribute("chart_type");
						String priority = renderElement.getAttribute("priority");
						String labelColumn = renderElement.getAttribute("default_label_column");
						String tempValueColumnList = renderElement.getAttribute("default_value_column_list");
						// The attribute is read under the name tabel_header_html_file as written;
						// a non-blank value names a file under /resource/wn/ whose lines are
						// joined, each followed by a newline.
						String tableHeaderHtmlFile = renderElement.getAttribute("tabel_header_html_file");
						StringBuffer tableHeaderHtml = new StringBuffer();
						if(tableHeaderHtmlFile != null && !"".equals(tableHeaderHtmlFile.trim())){
							// The header file is looked up only on the classpath, with no M_BASE
							// fallback.
							InputStream headerInputStream = this.getClass().getResourceAsStream("/resource/wn/"+tableHeaderHtmlFile);
							// A header file that is not among the resources leaves the header unset.
							if(headerInputStream != null){
								BufferedReader br = new BufferedReader(new InputStreamReader(headerInputStream));
								String rl = null;
								while((rl = br.readLine()) != null){
									tableHeaderHtml.append(rl);
									tableHeaderHtml.append("\n");
								}
								br.close();
							}
						}
						// Value, display and param column lists are split and trimmed but, unlike
						// the dimension and fact lists, keep their case; an absent attribute reads
						// as an empty string and gives an empty list.
						StringTokenizer tokenizer = new StringTokenizer(tempValueColumnList,",");
						List<String> valueColumnList = new ArrayList<String>();
						while(tokenizer.hasMoreTokens()){
							valueColumnList.add(tokenizer.nextToken().trim());
						}
						String tempDisplayColumnList = renderElement.getAttribute("default_display_column_list");
						StringTokenizer tokenizer2 = new StringTokenizer(tempDisplayColumnList,",");
						List<String> displayColumnList = new ArrayList<String>();
						while(tokenizer2.hasMoreTokens()){
							displayColumnList.add(tokenizer2.nextToken().trim());
						}
						QueryRender queryGraphRender = new QueryRender();
						queryGraphRender.setQid(qid);
						queryGraphRender.setChartType(chartType);
						queryGraphRender.setDefaultLabelColumn(labelColumn);
						queryGraphRender.setDefaultValueColumnList(valueColumnList);
						queryGraphRender.setDefaultDisplayColumnList(displayColumnList);
						// The header is set only when the file gave at least one line.
						if(tableHeaderHtml.length() > 0){
							queryGraphRender.setTableHeaderHtml(tableHeaderHtml.toString());
						}
						// A missing or blank priority becomes Integer.MAX_VALUE; a non-numeric one
						// throws NumberFormatException, which none of the catch clauses handle, so
						// it propagates out of this method.
						if(priority == null || "".equals(priority.trim())){
							queryGraphRender.setPriority(Integer.MAX_VALUE);
						} else {
							queryGraphRender.setPriority(Integer.parseInt(priority));
						}
						
						queryRenderList.add(queryGraphRender);
					}
					// Ordered by QueryRender's own compareTo; this order carries through to the
					// JSON render_list.
					Collections.sort(queryRenderList);
					List<ColumnQuery> columnQueryList = new ArrayList<ColumnQuery>();
					NodeList queryListNodeList = entryElement.getElementsByTagName("column_query");
					for(int idxQuery = 0; idxQuery < queryListNodeList.getLength(); idxQuery++){
						Element columnQueryElement = (Element)queryListNodeList.item(idxQuery);
						
						String qid = columnQueryElement.getAttribute("qid");
						String column = columnQueryElement.getAttribute("column");
						String tempParamColumnList = columnQueryElement.getAttribute("param_column_list");
						StringTokenizer tokenizer = new StringTokenizer(tempParamColumnList,",");
						List<String> paramColumnList = new ArrayList<String>();
						while(tokenizer.hasMoreTokens()){
							paramColumnList.add(tokenizer.nextToken().trim());
						}
						ColumnQuery columnQuery = new ColumnQuery();
						columnQuery.setColumn(column);
						columnQuery.setParamColumnList(paramColumnList);
						columnQuery.setQid(qid);
						columnQueryList.add(columnQuery);
					}
					String lookupSqlId = null;
					// Only the first lookup_sql_id element counts, its text taken untrimmed; with
					// none the value stays null.
					NodeList idNodeList = entryElement.getElementsByTagName("lookup_sql_id");
					if(idNodeList.getLength() > 0){
						Element element = (Element)idNodeList.item(0);
						String value = element.getTextContent();
						lookupSqlId = value;
					}
					SqlQueryInfo queryInfo = new SqlQueryInfo();
					queryInfo.setQueryId(sqlid);
					queryInfo.setLabel(label);
					queryInfo.setDimensionColumnList(dimensionColumnList);
					queryInfo.setFactColumnList(factColumnList);
					queryInfo.setRenderList(queryRenderList);
					queryInfo.setLookupSqlId(lookupSqlId);
					queryInfo.setColumnQueryList(columnQueryList);
					// A later entry with the same id replaces this one.
					sqlidToSqlQueryInfoMap.put(sqlid, queryInfo);
				}
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sqlidToSqlQueryInfoMap;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getJsonObjectOfQueryMeta(String sqlid, List<String> displayColumnList){
		JSONObject retJsonObject = new JSONObject();
		// sqlid must be known: get returns null for an unknown id, and the next line would then
		// throw.
		SqlQueryInfo queryInfo = get(sqlid);
		retJsonObject.put("label", queryInfo.getLabel());
		Map<String, String> codeToLabelMap =  getCodeToLabelMap();
		JSONArray columnInfoList = new JSONArray();
		// A non-empty displayColumnList replaces the stored columns, and every listed column is
		// typed dimension; otherwise all dimension columns come first, then all fact columns.
		if(displayColumnList!=null && displayColumnList.size()>0){
			for(String column: displayColumnList){
				
					// Labels are looked up by the column exactly as given; a missing one shows as
					// unlabeld(COLUMN), so REGION with no entry becomes unlabeld(REGION). Stored
					// columns are upper-case, so their code keys must be too.
					String label = codeToLabelMap.get(column);
					if(label == null){
						label = "unlabeld("+column+")";
					}
					JSONObject columnInfo = new JSONObject(); 
					columnInfo.put("column", column);
					columnInfo.put("label", label);
					columnInfo.put("type", "dimension");
					columnInfoList.add(columnInfo);
			}
		} else {
			for(String column: queryInfo.getDimensionColumnList()){
				
				String label = codeToLabelMap.get(column);
				if(label == null){
					label = "unlabeld("+column+")";
				}
				JSONObject columnInfo = new JSONObject(); 
				columnInfo.put("column", column);
				columnInfo.put("label", label);
				columnInfo.put("type", "dimension");
				columnInfoList.add(columnInfo);
			}
			for(String column: queryInfo.getFactColumnList()){
				
				String label = codeToLabelMap.get(column);
				if(label == null){
					label = "unlabeld("+column+")";
				}
				JSONObject columnInfo = new JSONObject(); 
				columnInfo.put("column", column);
				columnInfo.put("label", label);
				columnInfo.put("type", "fact");
				columnInfoList.add(columnInfo);
			}
		}
		
		retJsonObject.put("column_info_list", columnInfoList);
		
		JSONArray renderList = new JSONArray();
		// Renders keep the sorted order given to them at load time.
		for(QueryRender graphRender: queryInfo.getRenderList()){
			JSONObject renderObject = new JSONObject();
			renderObject.put("priority", graphRender.getPriority());
			renderObject.put("qid", graphRender.getQid());
			renderObject.put("chart_type", graphRender.getChartType());
			renderObject.put("default_label_column", graphRender.getDefaultLabelColumn());
			renderObject.put("default_value_column_list", graphRender.getDefaultValueColumnList());
			renderObject.put("default_display_column_list", graphRender.getDefaultDisplayColumnList());
			renderObject.put("table_header_html", graphRender.getTableHeaderHtml());
			renderList.add(renderObject);
		}
		retJsonObject.put("render_list", renderList);
		JSONArray columnQueryList = new JSONArray();
		
		for(ColumnQuery columnQuery: queryInfo.getColumnQueryList()){
			JSONObject queryColumnObject = new JSONObject();
			queryColumnObject.put("column", columnQuery.getColumn());
			queryColumnObject.put("param_column_list", columnQuery.getParamColumnList());
			queryColumnObject.put("qid", columnQuery.getQid());
			columnQueryList.add(queryColumnObject);
		}
		retJsonObject.put("column_query_list", columnQueryList);
		return retJsonObject;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject getJsonObjectOfQueryResult(String sqlid, List<ZValue> result, List<String> displayColumnList){
		JSONObject retJsonObject = new JSONObject();
		JSONObject metaJsonObject = getJsonObjectOfQueryMeta(sqlid, displayColumnList);
		// Every meta key (label, column_info_list, render_list, column_query_list) is copied into
		// the result before the rows are added.
		Iterator<String> keyIterator = metaJsonObject.keySet().iterator();
		while(keyIterator.hasNext()){
			String key = keyIterator.next();
			retJsonObject.put(key, metaJsonObject.get(key));
		}
		JSONArray columnInfoList = (JSONArray)metaJsonObject.get("column_info_list");
		JSONArray recordList =  new JSONArray();
		// Each row becomes an array ordered like column_info_list: with columns [REGION, SALES], a
		// row gives [its REGION value, its SALES value]. An empty result gives an empty
		// record_list.
		for(ZValue zValue: result){
			JSONArray record = new JSONArray();
			recordList.add(record);
			for(int idx = 0; idx < columnInfoList.size(); idx++){
				// Values come from ZValue.get with the column name as given in the metadata, so
				// row keys must use that same spelling.
				String column = ((JSONObject)columnInfoList.get(idx)).get("column").toString();
				record.add(zValue.get(column));
			}
		}
		retJsonObject.put("record_list", recordList);
		return retJsonObject;
	}
}
