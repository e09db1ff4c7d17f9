/*
 * Helpers for request parameters, JSON containers and text files. set_paramdetail parses the JSON
 * object in the "params" request parameter into a ZValue, turning pstart and pend into Integer.
 * For a "url" key it also adds that page's Open Graph fields through GWGetOGImpl, and a
 * "json_param" object is stored whole. setJSON4Item and setJSON4List copy results into json-simple
 * containers and ignore errors, and the two getFileContent methods read a file line by line.
 */
package com.torriRa.baas.util;

import com.torriRa.baas.common.model.ZValue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Util {

	//--------------------------------------------------------------------------------
	public static void set_paramdetail( HttpServletRequest request, ZValue zvl ) throws Exception {

		try{
			
			   String params = request.getParameter("params");  
		        JSONObject paramsJson = new JSONObject();  
		        JSONParser jsonParser = new JSONParser();  
		        
		        if(params != null) {  
		            // The value is decoded again here after getParameter's own decoding, so "+"
		            // becomes a space and any remaining %xx escape is decoded.
		            params = URLDecoder.decode(params,"UTF-8");
		            // A top-level array or scalar fails this cast and is rethrown to the caller.
		            paramsJson = (JSONObject) jsonParser.parse(params);
		        }  
		          
		        Iterator<?> keyIterator = paramsJson.keySet().iterator();  
		        while(keyIterator.hasNext()){  
		            String key  = (String) keyIterator.next();  
		             
		            // pstart and pend are stored as Integer. A non-numeric or null value throws
		            // to the caller.
		            if(key.equals("pstart") || key.equals("pend"))
		            	zvl.put(key, Integer.parseInt( paramsJson.get(key).toString() ) );  
		            else
		            	zvl.put(key, paramsJson.get(key).toString() );  
		            
		            // The Open Graph values of the linked page (title, timg, desc, video) go into zvl
		            if( key.equals("url") ){
		            	// OG keys overwrite same-named entries already stored, and JSONObject
		            	// iteration order is unspecified, so a "title" param may overwrite or be
		            	// overwritten by the page's title.
		            	List<Map<String, Object>> ogList = GWGetOGImpl.get( paramsJson.get(key).toString() );
		            	if( ogList.size() > 0 )
		            		zvl.putAll( ogList.get(0) );
		            }
		            
		            System.out.println("param(" +key +"):" + zvl.get(key) );
		        }

		        
		        //------------------
		    	//json_param
		        //------------------
		        String jsonParam = request.getParameter("json_param");
		        JSONObject jsonParamJsonObject = new JSONObject();  

		        if(jsonParam != null) {  
		            jsonParam = URLDecoder.decode(jsonParam,"UTF-8");
		            jsonParamJsonObject = (JSONObject) jsonParser.parse(jsonParam);  
		            // Stored as the parsed JSONObject, not as a string; without json_param no key
		            // is added.
		            zvl.put("json_param", jsonParamJsonObject );
		        }  
	
		}catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}

	
	//--------------------------------------------------------------------------------
	public static void setJSON4Item(JSONObject jsonobj, ZValue result )
	{

		try{  
			
        	if(result != null){
                // Copies every ZValue entry into the object; a null result leaves it unchanged.
                jsonobj.putAll( result );
        	}
            
		}catch (Exception e) {  
			
        }

	}

	//--------------------------------------------------------------------------------
	public static void setJSON4List(JSONArray jsonArray, List<ZValue> result )
	{
		
		try {  
			
			if(result != null && result.size() > 0 ){
	            // Appends the elements in order after whatever the array already holds; null or
	            // empty input leaves it unchanged.
	            for(int i=0; i<result.size(); i++)
	            	jsonArray.add(result.get(i));  
            	
			}  
            
		}catch (Exception e) {    
        }

	}

	
	//--------------------------------------------------------------------------------
	public static String getFileContent(String szfile, int nline) throws Exception
	{
		
		StringBuffer	sbContent 	= new StringBuffer();
		// i is one more than the lines read so far. With nline 2 it reaches 3 after the second
		// line and the loop stops, so nline lines are kept, each ending in '\n'. An nline of 0 or
		// less reads the whole file.
		int 			i 		= 1;
		String 			sLine; 
		BufferedReader 	in 		= null;
		
		try		
		{
			in = new BufferedReader(new InputStreamReader( new FileInputStream(szfile), "utf-8"));
			// a read error is thrown on as well
			try
			{
				while ((sLine = in.readLine()) != null) 
				{
					sbContent.append( sLine );
					i++;
					
					sbContent.append('\n');
					if( nline > 0 && i > nline )
						break;
				}
			}catch ( Exception e ){
				System.out.print("[Util.getFileContent] Error getFileContent :");
				System.out.println(szfile);
				// A read error passes through both catches, so the message is printed twice before
				// it reaches the caller.
				throw e;
			}
		}catch ( Exception e ){
			// If the file cannot be opened or read, the error is thrown to the caller.
			System.out.print("[Util.getFileContent] Error getFileContent :");
			System.out.println(szfile);
			throw e;
		}
		finally{
			try{ if(in != null)in.close();} catch(Exception e){}
		}
		return	sbContent.toString();
	}


	
	//--------------------------------------------------------------------------------
	public static String getFileContent(String szfile, String szencode) throws Exception
	{
		String sLine; 
		BufferedReader in = null;
		int i = 1;
				
		StringBuffer sbContent = new StringBuffer();

		// Both are fixed at 0, so the line limit never applies and every kept line ends with '\n'.
		int nline = 0;
		int isremoveCR = 0;
		
		try		
		{
			in = new BufferedReader(new InputStreamReader( new FileInputStream(szfile), szencode ));

			while ((sLine = in.readLine()) != null) 
			{
				// Lines are trimmed and blank ones dropped, so "  a \n\n b" yields "a\nb\n".
				sLine = sLine.trim();
				if( sLine.length() == 0 )
					continue;
				
				sbContent.append(sLine);
				i++;
				
				if( nline > 0 )
				{
					if( i > nline )
						break;
				}
				
				if( isremoveCR == 0 )
					sbContent.append('\n');
			}

		}finally{
			try{ if(in != null)in.close();} catch(Exception e){}
		}
		return	sbContent.toString();
	}
	
}
