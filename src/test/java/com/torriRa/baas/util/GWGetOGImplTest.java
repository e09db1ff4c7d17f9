/*
 * Tests GWGetOGImpl.get, whose first map holds title, timg, desc and video, and also the
 * link.insert path that stores a fetched title. A JDK HttpServer on a free loopback port is the
 * JVM's HTTP proxy for this class, so plain HTTP fetches reach its handler, which answers by path.
 * Loopback and file addresses must give an empty list, whether reached directly or through a
 * redirect.
 */
package com.torriRa.baas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torriRa.baas.common.control.RestControllerTest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pages under the documentation address 203.0.113.1 come from an HTTP server on 127.0.0.1 that
 * the JVM uses as its proxy, so no request leaves this machine.
 */
public class GWGetOGImplTest {

	static HttpServer server;
	/**
	 * This page has both og meta tags and a plain title, which shows that the og values take
	 * precedence.
	 */
	static final String OG_PAGE = "<html><head><title>Plain title</title>"
			+ "<meta property=\"og:title\" content=\"OG title\"/><meta property=\"og:image\" content=\"http://203.0.113.1/a.png\"/>"
			+ "<meta property=\"og:description\" content=\"OG desc\"/><meta property=\"og:video\" content=\"http://203.0.113.1/a.mp4\"/>"
			+ "</head><body>page</body></html>";
	/**
	 * This page has only a title and a description meta, so it tests the fallbacks.
	 */
	static final String PLAIN_PAGE = "<html><head><title>Plain title</title><meta name=\"description\" content=\"Plain desc\"/></head><body>page</body></html>";

	@BeforeClass
	public static void startProxy() throws Exception {
		// Port 0 lets the system choose a free port, and the actual port is read back later
		// through getAddress.
		server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
		server.createContext( "/", new HttpHandler() {
			public void handle( HttpExchange exchange ) throws IOException {
				// Through a proxy the request URI is the full URL, and getPath still gives just
				// its path. /redirect answers 302 with the query string as the Location.
				if ( exchange.getRequestURI().getPath().equals( "/redirect" ) ) {
					exchange.getResponseHeaders().set( "Location", exchange.getRequestURI().getQuery() );
					// Length -1 means no body follows.
					exchange.sendResponseHeaders( 302, -1 );
					exchange.close();
					return;
				}
				// Every path other than /og, such as /plain, gets the plain page.
				byte[] page = ( exchange.getRequestURI().getPath().equals( "/og" ) ? OG_PAGE : PLAIN_PAGE ).getBytes( "UTF-8" );
				exchange.getResponseHeaders().set( "Content-Type", "text/html; charset=UTF-8" );
				// The length is the UTF-8 byte count, which is what gets written.
				exchange.sendResponseHeaders( 200, page.length );
				exchange.getResponseBody().write( page );
				exchange.close();
			}
		} );
		server.start();
		// These properties hold for the whole JVM, so stopProxy clears them to keep later test
		// classes from using the proxy.
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		System.setProperty( "http.proxyPort", "" + server.getAddress().getPort() );
	}

	@AfterClass
	public static void stopProxy() {
		System.clearProperty( "http.proxyHost" );
		System.clearProperty( "http.proxyPort" );
		server.stop( 0 );
	}

	@Test
	public void getReadsTheOpenGraphValuesWithPlainFallbacks() {
		Map<String, Object> og = GWGetOGImpl.get( "http://203.0.113.1/og" ).get( 0 );
		assertEquals( "OG title", og.get( "title" ) );
		assertEquals( "http://203.0.113.1/a.png", og.get( "timg" ) );
		assertEquals( "OG desc", og.get( "desc" ) );
		assertEquals( "http://203.0.113.1/a.mp4", og.get( "video" ) );

		// reached through a redirect
		Map<String, Object> plain = GWGetOGImpl.get( "http://203.0.113.1/redirect?http://203.0.113.1/plain" ).get( 0 );
		// The plain page has no og tags, so title and desc come from the title element and the
		// description meta.
		assertEquals( "Plain title", plain.get( "title" ) );
		assertEquals( "Plain desc", plain.get( "desc" ) );
	}

	@Test
	public void loopbackAndFileAddressesGiveNothing() {
		// The proxy port, addressed directly, is a loopback address, and get must answer nothing.
		assertTrue( GWGetOGImpl.get( "http://127.0.0.1:" + server.getAddress().getPort() + "/og" ).isEmpty() );
		// A file: URL must not be read.
		assertTrue( GWGetOGImpl.get( "file:///etc/hostname" ).isEmpty() );
		// A redirect that leads to loopback must also give nothing, so the check covers the
		// redirect target too.
		assertTrue( GWGetOGImpl.get( "http://203.0.113.1/redirect?http://127.0.0.1:" + server.getAddress().getPort() + "/og" ).isEmpty() );
	}

	@Test
	public void aPostedUrlIsStoredWithItsTitle() throws Exception {
		// nanoTime gives each run a url that has not been posted before.
		String url = "http://203.0.113.1/og?n=" + System.nanoTime();
		// Builds the controllers, since this class has no fixture of its own for them.
		RestControllerTest.setUp();
		// link.insert receives only the url in params. The TITLE checked below is therefore the
		// og:title fetched from the page.
		Map<?, ?> answer = (Map<?, ?>) JSONValue.parse( (String) RestControllerTest.call( RestControllerTest.restController,
				"action", "runext", "params", "{\"url\":\"" + url + "\"}", "act1", "link.insert", "act2", "link.list" ).getModel().get( "retJson" ) );

		List<?> records = (List<?>) answer.get( "record_list" );
		// The first listed record carries the fetched og title.
		assertEquals( "OG title", ( (Map<?, ?>) records.get( 0 ) ).get( "TITLE" ) );
	}
}
