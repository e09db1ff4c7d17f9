/*
 * Tests Util's file reading on a temp file, and its parameter parsing on a mock request.
 */
package com.torriRa.baas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torriRa.baas.common.model.ZValue;

import java.io.File;
import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class UtilTest {

	@Test
	public void getFileContentTrimsOrKeepsTheLines() throws Exception {
		File file = File.createTempFile( "util", ".txt" );
		file.deleteOnExit();
		Files.write( file.toPath(), "  a \n\n b".getBytes( "UTF-8" ) );

		// With a charset name, lines are trimmed and blank lines dropped, so "  a ", "" and " b"
		// become "a\nb\n".
		assertEquals( "a\nb\n", Util.getFileContent( file.getPath(), "utf-8" ) );
		// With the int argument, lines stay as they are and each one ends with a newline,
		// including the last, which had none in the file.
		assertEquals( "  a \n\n b\n", Util.getFileContent( file.getPath(), 0 ) );
	}

	@Test
	public void setParamdetailKeepsPagesAsNumbersAndJsonParamAsAnObject() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter( "params", "{\"pstart\":\"11\",\"pend\":20,\"name\":\"x\"}" );
		request.addParameter( "json_param", "{\"k\":\"v\"}" );
		ZValue zvl = new ZValue();
		Util.set_paramdetail( request, zvl );

		// The quoted "11" for pstart and the number 20 for pend both come back as Integer. Other
		// keys, such as name, keep their text.
		assertEquals( 11, zvl.get( "pstart" ) );
		assertEquals( 20, zvl.get( "pend" ) );
		assertEquals( "x", zvl.get( "name" ) );
		// json_param is parsed into a JSONObject and not kept as text.
		assertTrue( zvl.get( "json_param" ) instanceof JSONObject );
		assertEquals( "v", ( (JSONObject) zvl.get( "json_param" ) ).get( "k" ) );

		JSONObject item = new JSONObject();
		// setJSON4Item copies the ZValue's entries into the JSON item.
		Util.setJSON4Item( item, zvl );
		assertEquals( "x", item.get( "name" ) );
	}
}
