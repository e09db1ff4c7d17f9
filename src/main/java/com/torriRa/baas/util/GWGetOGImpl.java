/*
 * Fetches a web page and reads its Open Graph fields. The one-argument get URL-decodes its input
 * and wraps the two-argument get's result in a list of zero or one map. The two-argument get vets
 * each URL with isPublicWebUrl before connecting, follows same-protocol redirects by hand, parses
 * the response with Tika and fills a ContentsOG, preferring og: keys. Any failure gives null.
 */
package com.torriRa.baas.util;

import com.torriRa.baas.common.model.ContentsOG;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.html.HtmlParser;
import org.apache.tika.sax.BodyContentHandler;
import org.apache.tika.sax.LinkContentHandler;
import org.apache.tika.sax.TeeContentHandler;
import org.apache.tika.sax.ToHTMLContentHandler;
import org.xml.sax.ContentHandler;

public class GWGetOGImpl {

	//----------------------------------------------------------
	/** 
	 * URL의 Open graph 정보를 불러와서 map으로 전환한다.
	* @param szurl
	* @return
	*/
	
	public static List<Map<String, Object>> get(String szurl){
		
		
    	List<Map<String, Object>> mapList = new ArrayList<Map<String, Object> >();
    	
    	// Decoding turns "%2F" into "/" and "+" into a space before the URL is parsed.
    	ContentsOG cog = get(URLDecoder.decode( szurl ), "");
	
    	if( cog != null ){

	    	Map<String, Object> cg = new HashMap<String, Object>();

			cg.put("title",  cog.m_title);
			cg.put("timg",  cog.m_timg);
			cg.put("desc",  cog.m_desc);
			cg.put("video",  cog.m_video);

		    mapList.add(cg);
  		}
    	
    	return mapList;
	}
		
		
	public static ContentsOG get(String szurl, String encode) 
	{
		
		InputStream input = null;
		try 
		{

	        URL url = new URL(szurl); 
	        HttpURLConnection conn = null;
	        // Redirects are followed here, one hop at a time; like the JDK, at most 20 of them and on
	        // one protocol.
	        for( int hop = 0; ; hop++ ){
	            // Runs before each connection is opened, so rejected URLs are never fetched.
	            if( !isPublicWebUrl(url) )
	                return null;
	            conn = (HttpURLConnection)url.openConnection();
	            conn.setInstanceFollowRedirects(false);
	            // Reading a header makes the request, so the response code checked next is already
	            // available without a second request.
	            String location = conn.getHeaderField("Location");
	            if( hop == 20 || conn.getResponseCode() / 100 != 3 || location == null )
	                break;
	            // A relative Location such as "/next" is resolved against the current URL's
	            // protocol, host and port.
	            URL next = new URL(url, location);
	            // When the redirect switches between http and https the loop stops, and the 3xx
	            // response itself is read and parsed.
	            if( !next.getProtocol().equals(url.getProtocol()) )
	                break;
	            conn.disconnect();
	            url = next;
	        }
	        // For status 400 and above this throws, which the catch turns into null.
	        input = conn.getInputStream();
			
			LinkContentHandler linkHandler = new LinkContentHandler();
			ContentHandler textHandler = new BodyContentHandler();
			ToHTMLContentHandler toHTMLHandler = new ToHTMLContentHandler();
			
			TeeContentHandler teeHandler = new TeeContentHandler(	linkHandler, 
																	textHandler, 
																	toHTMLHandler);
		
        	Metadata metadata = new Metadata();
   
        	ParseContext parseContext = new ParseContext();
	
        	//Html parser 
	        HtmlParser parser = new HtmlParser();
	        // The parser fills metadata from the page's head, including its meta tags and title.
	        parser.parse(input, teeHandler, metadata, parseContext);
	        
	        ContentsOG cog = new ContentsOG();
	        
            //title
            String sztmp = metadata.get("og:title");
            // An og: value that is missing or empty falls back to the plain key, e.g. no og:title
            // but a "title" entry gives that title; if both are absent the field stays null.
            if(sztmp == null || sztmp.length() < 1)
		            sztmp = metadata.get("title");
            cog.m_title = sztmp; 

            //timg
            sztmp = metadata.get("og:image");
            if(sztmp == null || sztmp.length() < 1)
		            sztmp = metadata.get("image_src");
            cog.m_timg = sztmp;

            //desc
            sztmp = metadata.get("og:description");
            if(sztmp == null || sztmp.length() < 1)
		            sztmp = metadata.get("description");
            cog.m_desc = sztmp;

            //video
            sztmp = metadata.get("og:video");
            if(sztmp == null || sztmp.length() < 1)
		            sztmp = metadata.get("video");
            cog.m_video = sztmp;

            //url
            cog.m_url = szurl;

	        
	        return 	cog;
	        
        }catch(Exception e){
		}finally{
			try{ if(input != null) input.close(); }catch(Exception e){}
		}
		
		
		return null;
	}

	//----------------------------------------------------------
	private static boolean isPublicWebUrl(URL url) throws Exception
	{
		String protocol = url.getProtocol();
		if( !"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol) )
			return false;
		String host = url.getHost();
		if( host == null || host.length() < 1 )
			return false;
		for( InetAddress addr : InetAddress.getAllByName(host) ){
			if( addr.isAnyLocalAddress() || addr.isLoopbackAddress() || addr.isLinkLocalAddress()
					|| addr.isSiteLocalAddress() || addr.isMulticastAddress() )
				return false;
		}
		return true;
	}

	//----------------------------------------------------------
	public static void main(String[] args) throws Exception 
	{
		String szurl = "http://www.youtube.com/watch?v=hgqUa3MXcJg";
    	List<Map<String, Object>> ogList = GWGetOGImpl.get(szurl);
		
    	
    	System.out.println( ogList.toString() );
	}
	
}
