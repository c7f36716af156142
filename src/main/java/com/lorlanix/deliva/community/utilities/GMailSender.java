/*
 * Sends authenticated HTML mail. The constructor builds a JavaMail Session whose settings fall
 * back to the system properties, enables SMTP auth, and registers this object as the
 * Authenticator, so the Session calls getPasswordAuthentication for the stored user and password.
 * sendMail builds a MimeMessage with UTF-8 subject and body and hands it to Transport.send.
 */
package com.lorlanix.deliva.community.utilities;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends HTML mail with JavaMail, logged in as the sender. The SMTP host and port are the settings
 * R.string.smtp_host and R.string.smtp_port, which MyActivity puts into the system properties
 * mail.smtp.host and mail.smtp.port.
 */
public class GMailSender extends Authenticator {

	private String user;
	private String password;
	private Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
		// System properties act as defaults, so host and port are looked up there, and the
		// setProperty below changes only this copy.
		Properties props = new Properties(System.getProperties());
		props.setProperty("mail.smtp.auth", "true");
		// getInstance, unlike getDefaultInstance, makes a separate Session for each sender, so two
		// senders with different credentials do not share an authenticator.
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * @param recipients comma-separated addresses
	 * @param bccs comma-separated blind copies, may be ""
	 */
	public void sendMail(String subject, String body, String sender,
			String recipients, String bccs) throws MessagingException {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccs));
		message.setSubject(subject, "UTF-8");
		message.setContent(body, "text/html; charset=UTF-8");
		// Transport.send connects and blocks until the server accepts the message or a
		// MessagingException is thrown, so call it off the UI thread.
		Transport.send(message);
	}

}
