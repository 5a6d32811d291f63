/*
 * Runs protocol tests over real sockets against a server that is started once with the full
 * shipped settings. Each test opens its own connection, so session state never carries over
 * between tests.
 */
package alt.dev.szsmtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class SZSMTPTest {
	@BeforeClass
	public static void startServer() throws Exception {
		// The "#" prefix skips only comment lines, so the key store stays configured for the
		// STARTTLS test.
		SZSMTPClient.startServer("#");
	}

	/**
	 * Logs in as the identity defined in the shipped settings, so each caller starts in the
	 * authenticated state.
	 */
	private static SZSMTPClient authenticatedClient() throws Exception {
		SZSMTPClient aClient = new SZSMTPClient();
		assertEquals("235 Authentication successful",aClient.login("alice","secret"));
		return aClient;
	}

	@Test
	public void greetsEachConnection() throws Exception {
		assertEquals(Arrays.asList("220 ESMTP Service ready\r\n"),new SZSMTPClient().greeting());
	}

	@Test
	public void heloAnswersOneLine() throws Exception {
		SZSMTPClient aClient = new SZSMTPClient();
		aClient.send("HELO x");
		String aLine = (String)aClient.reply().get(0);
		// HELO gets a single 250 line that echoes a host name and the client's name.
		assertTrue(aLine,aLine.matches("250 \\S+ Hello \\S+\r\n"));
	}

	@Test
	public void ehloListsAuthThenStarttlsLast() throws Exception {
		SZSMTPClient aClient = new SZSMTPClient();
		aClient.send("EHLO x");
		List someLines = aClient.reply();
		// reply() keeps reading while the fourth character is '-', so three lines means two
		// continuation lines and one final line.
		assertEquals(3,someLines.size());
		assertTrue(((String)someLines.get(0)).matches("250-\\S+ Hello \\S+\r\n"));
		assertEquals(Arrays.asList("250-AUTH PLAIN\r\n","250 STARTTLS\r\n"),someLines.subList(1,3));
	}

	@Test
	public void simpleCommandsIgnoringCase() throws Exception {
		SZSMTPClient aClient = new SZSMTPClient();
		assertEquals("250 OK",aClient.command("noop"));
		assertEquals("250 OK",aClient.command("RSET"));
		// No reply is read for the empty line, so the next assertion takes whichever reply arrives
		// first.
		aClient.send("");
		assertEquals("500 Command unrecognized",aClient.command("foo bar"));
		assertEquals("221 Service closing",aClient.command("QUIT"));
		// After QUIT the server closes the connection, so a read returns end of stream.
		assertEquals(-1,aClient.socket().getInputStream().read());
	}

	@Test
	public void authPlainAfter334() throws Exception {
		SZSMTPClient aClient = new SZSMTPClient();
		// command trims the reply, so the "334 " challenge compares equal to "334".
		assertEquals("334",aClient.command("AUTH PLAIN"));
		assertEquals("235 Authentication successful",aClient.command(Base64.getEncoder().encodeToString("\0alice\0secret".getBytes("UTF-8"))));
	}

	@Test
	public void authRefusals() throws Exception {
		SZSMTPClient aClient = new SZSMTPClient();
		assertEquals("535 Authentication failed",aClient.login("alice","wrong"));
		assertEquals("535 Authentication failed",aClient.login("nobody","secret"));
		assertEquals("504 Unrecognized authentication type",aClient.command("AUTH LOGIN"));
		// AUTH with no mechanism is refused as an unknown type, not as a malformed command.
		assertEquals("504 Unrecognized authentication type",aClient.command("AUTH"));
		aClient = authenticatedClient();
		// A second AUTH after a successful one is refused because AUTH runs only in the
		// unauthenticated state.
		assertEquals("530 Invalid state",aClient.login("alice","secret"));
	}

	@Test
	public void mailFromAnAddressOfTheIdentity() throws Exception {
		// The address in the settings is lower case, so this expects MAIL to match the sender
		// without regard to case.
		assertEquals("250 OK",authenticatedClient().command("MAIL FROM:<ALICE@example.org>"));
	}

	@Test
	public void mailRules() throws Exception {
		// MAIL before authentication is refused on state.
		assertEquals("530 Invalid state",new SZSMTPClient().command("MAIL FROM:<alice@example.com>"));
		SZSMTPClient aClient = authenticatedClient();
		assertEquals("501 Usage: MAIL FROM:<sender>",aClient.command("MAIL"));
		assertEquals("501 Invalid sender address",aClient.command("MAIL FROM:<bob@example.com>"));
		// A refused sender is not kept.
		assertEquals("503 No sender specified. Use MAIL first.",aClient.command("RCPT TO:<a@b>"));
		// The space after "FROM:" is accepted.
		assertEquals("250 OK",aClient.command("MAIL FROM: <alice@example.com>"));
		assertEquals("503 Sender already specified",aClient.command("MAIL FROM:<alice@example.com>"));
	}

	@Test
	public void rcptAfterMail() throws Exception {
		SZSMTPClient aClient = authenticatedClient();
		aClient.command("MAIL FROM:<alice@example.com>");
		assertEquals("250 OK",aClient.command("RCPT TO:<a@b>"));
		// The same recipient twice is accepted both times.
		assertEquals("250 OK",aClient.command("RCPT TO:<a@b>"));
	}

	@Test
	public void rcptRules() throws Exception {
		SZSMTPClient aClient = authenticatedClient();
		assertEquals("503 No sender specified. Use MAIL first.",aClient.command("RCPT TO:<a@b>"));
		aClient.command("MAIL FROM:<alice@example.com>");
		assertEquals("501 Invalid recipient address",aClient.command("RCPT TO:<a@@b>"));
		assertEquals("501 Usage: RCPT TO:<recipient>",aClient.command("RCPT"));
		assertEquals("250 OK",aClient.command("RSET"));
		// RSET clears the sender, so RCPT needs MAIL again.
		assertEquals("503 No sender specified. Use MAIL first.",aClient.command("RCPT TO:<a@b>"));
	}

	@Test
	public void starttlsThenCommandsOverTls() throws Exception {
		SZSMTPClient aClient = new SZSMTPClient();
		assertEquals("220 Ready to start TLS",aClient.command("STARTTLS"));
		// Like a client that does not verify the self-signed certificate.
		X509TrustManager aTrustManager = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] someCertificates,String anAuthType) {
			}

			public void checkServerTrusted(X509Certificate[] someCertificates,String anAuthType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext anSSLContext = SSLContext.getInstance("TLS");
		anSSLContext.init(null,new TrustManager[] {aTrustManager},null);
		// Wraps the plain socket that already carried STARTTLS; the true flag closes that socket
		// when the TLS socket closes.
		SSLSocket anSSLSocket = (SSLSocket)anSSLContext.getSocketFactory().createSocket(aClient.socket(),"localhost",aClient.socket().getPort(),true);
		anSSLSocket.startHandshake();
		aClient.setSocket(anSSLSocket);
		// Authentication succeeds after the upgrade, so STARTTLS leaves the session
		// unauthenticated.
		assertEquals("235 Authentication successful",aClient.login("alice","secret"));
		assertEquals("250 OK",aClient.command("MAIL FROM:<alice@example.com>"));
		// STARTTLS after authentication is refused on state, just as AUTH is.
		assertEquals("530 Invalid state",aClient.command("STARTTLS"));
	}
}
