/*
 * Sends one HTML e-mail through an authenticating SMTP server. set_server stores the server, port
 * and credentials in instance fields and must be called before postMail, because the fields start
 * empty. postMail builds a session from the server and port, and the inner authenticator hands
 * over the stored user and password when the session asks for them during sending.
 */
package com.torriRa.baas.util;

import java.util.Properties;
import java.util.UUID;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailHelper {

        /**
         * These stay empty until set_server is called; host and port are read by postMail, user
         * and password by SMTPAuthenticator.
         */
        String SMTP_AUTH_USER = "";
        String SMTP_AUTH_PWD = "";
		String SMTP_SERVER = "";
        String SMTP_PORT = "";

        
        
        //----------------------------------------------------------------------
        public void set_server(String szid, String szpwd, String szhost, String szport)
        {
        	// The port is kept as a string and passed to mail.smtp.port unchecked.
        	SMTP_AUTH_USER = szid;
        	SMTP_AUTH_PWD = szpwd;
        	SMTP_SERVER = szhost;
        	SMTP_PORT = szport;
        }
		

        //----------------------------------------------------------------------
        public void postMail(String recipient, String szusername, String szuserid,
        		String subject,  String from, String message)
                throws MessagingException, AuthenticationFailedException
        {
                boolean debug = false;

                // Every failure, including failed authentication, is printed here and thrown on
                // to the caller.
                try
                {
                        Properties props = new Properties();

                        props.put("mail.smtp.host", SMTP_SERVER);
                        props.put("mail.smtp.port", SMTP_PORT);
                        // With auth on, the session asks the authenticator for credentials when
                        // Transport.send connects.
                        props.put("mail.smtp.auth", "true");

                        Authenticator auth = new SMTPAuthenticator();
                        Session session = Session.getDefaultInstance(props, auth);
                        session.setDebug(debug);

                        Message msg = new MimeMessage(session);

                        InternetAddress addressFrom = null;
                        try{
                        	// If building the address with its display name throws, the plain
                        	// address is used instead, and a malformed address then throws from
                        	// there.
                        	addressFrom = new InternetAddress(from, "[BUZZMILE]", "UTF-8");
                        }catch(Exception e){
                        	addressFrom = new InternetAddress(from);
                        }
                        msg.setFrom( addressFrom );

                        InternetAddress addressTo = new InternetAddress(recipient);
                        msg.setRecipient(Message.RecipientType.TO, addressTo);

                        msg.setSubject( subject );
                        // The body string is sent as-is with an HTML content type in UTF-8.
                        msg.setContent(message, "text/html; charset=UTF-8");

                        // Connects using the session's properties, authenticates, sends and closes
                        // in one call.
                        Transport.send(msg); 
                } 
                catch ( Exception e )  
                {
                        e.printStackTrace();
                        // Rethrowing the caught Exception compiles against the throws clause
                        // because the try block can only throw MessagingException or unchecked
                        // exceptions.
                        throw e;
                }
        }

        //----------------------------------------------------------------------
        private class SMTPAuthenticator extends javax.mail.Authenticator
        {  
                /**
                 * Reads the enclosing instance's fields each time it is called rather than holding
                 * copies.
                 */
                public PasswordAuthentication getPasswordAuthentication() 
                {
                        String username = SMTP_AUTH_USER;
                        String password = SMTP_AUTH_PWD;
        
                        return new PasswordAuthentication(username, password);
                }
        }

        
        //----------------------------------------------------------
        public static void main(String args[]) throws Exception
        {
        	
        	// Sample run: sends one message, and the printed random UUID marks that sending
        	// finished without an exception.
        	MailHelper mh = new MailHelper();

    		mh.set_server( "sender@mail.example", "PASSWORD", "mail.example", "587");
    		
        	mh.postMail( "recipient@mail.example", "Test User" , "user@mail.example", "회원 가입 인증 메일","sender@mail.example", " 회원 가입 인증 메일 보낸다..." );
        	
    		System.out.println( "FINISH :" + UUID.randomUUID() );
        	
        }

        
}
