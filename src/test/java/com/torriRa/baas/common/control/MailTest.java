/*
 * Tests mail sending against an SMTP server that is started before each test and stopped after it,
 * so the received messages are counted from zero in each test. One test drives the controller's
 * runview action, with the mail settings given as servlet-context init parameters, and expects a
 * mail only when activation is "true". The other calls MailHelper directly and checks the HTML
 * message and the error for a bad recipient. The controller comes from RestControllerTest.setUp,
 * which must run first.
 */
package com.torriRa.baas.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torriRa.baas.util.MailHelper;

import javax.mail.MessagingException;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * GreenMail is the SMTP server. MailHelper's session is shared by the whole JVM, so every mail
 * here goes through the one server setup and user. GreenMail's jakarta.mail line is taken: its
 * own javax.mail default session would clash with MailHelper's.
 */
public class MailTest {

	/**
	 * The server uses the test SMTP port and has one user whose id and password match what the
	 * settings and set_server pass. JUnit creates a new instance for each test method, so each
	 * test also gets a new server.
	 */
	GreenMail greenMail = new GreenMail( ServerSetupTest.SMTP ).withConfiguration( GreenMailConfiguration.aConfig().withUser( "baas", "secret" ) );

	@Before
	public void startMailServer() {
		greenMail.start();
	}

	@After
	public void stopMailServer() {
		greenMail.stop();
	}

	@BeforeClass
	public static void setUp() throws Exception {
		RestControllerTest.setUp();
	}

	void runview( String activate ) throws Exception {
		// Rooted at src/main/webapp with a file-system loader, so resources looked up through this
		// context come from the project's web sources.
		MockServletContext servletContext = new MockServletContext( "src/main/webapp", new FileSystemResourceLoader() );
		// Init parameters are strings, so the port is turned into text. MAIL_ACTIVATE is the only
		// setting that differs between the two calls.
		String[][] settings = { { "MAIL_SVR", "localhost" }, { "MAIL_PORT", "" + ServerSetupTest.SMTP.getPort() }, { "MAIL_ID", "baas" },
				{ "MAIL_PWD", "secret" }, { "MAIL_SENDER", "baas@localhost" }, { "MAIL_FILE", "WEB-INF/mail/mail.html" }, { "MAIL_ACTIVATE", activate } };
		for ( String[] setting : settings )
			servletContext.addInitParameter( setting[0], setting[1] );
		// The request is built on this context, which lets the controller read the settings above.
		// The parameters give the recipient and subject that are checked below.
		MockHttpServletRequest request = new MockHttpServletRequest( servletContext, "GET", "/rest.rt" );
		request.addParameter( "action", "runview" );
		request.addParameter( "recipient", "user@localhost" );
		request.addParameter( "subject", "Welcome" );
		RestControllerTest.restController.handleRequest( request, new MockHttpServletResponse() );
	}

	@Test
	public void runviewMailsTheFileOnlyWhenActivated() throws Exception {
		runview( "false" );
		// With activation "false", the server must receive no mail.
		assertEquals( 0, greenMail.getReceivedMessages().length );

		// The first call sent nothing, so index 0 is the mail from this "true" call. It must carry
		// the recipient, the subject and a paragraph of the mail file.
		runview( "true" );
		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals( "user@localhost", mail.getAllRecipients()[0].toString() );
		assertEquals( "Welcome", mail.getSubject() );
		assertTrue( GreenMailUtil.getBody( mail ).contains( "<p>this mail was sent by the baas service.</p>" ) );
	}

	@Test
	public void postMailSendsAnHtmlMail() throws Exception {
		MailHelper mailHelper = new MailHelper();
		// The arguments are id, password, host and port, in that order, and match the server's
		// user.
		mailHelper.set_server( "baas", "secret", "localhost", "" + ServerSetupTest.SMTP.getPort() );
		// The recipient comes first. The subject, sender and HTML body are the fourth to sixth
		// arguments, as the assertions below read them back.
		mailHelper.postMail( "to@localhost", "User", "user", "Hello", "from@localhost", "<b>hi</b>" );

		MimeMessage mail = greenMail.getReceivedMessages()[0];
		assertEquals( "Hello", mail.getSubject() );
		// The From header may carry a display name, so only the bracketed address at its end is
		// compared.
		assertTrue( mail.getFrom()[0].toString().endsWith( "<from@localhost>" ) );
		assertTrue( mail.getContentType().startsWith( "text/html" ) );
		assertEquals( "<b>hi</b>", GreenMailUtil.getBody( mail ) );

		try {
			// An unparsable recipient must raise a javax.mail MessagingException; reaching fail
			// means the mail went out.
			mailHelper.postMail( "not an address", "User", "user", "Hello", "from@localhost", "<b>hi</b>" );
			fail( "sent" );
		} catch ( MessagingException expected ) {
		}
	}
}
