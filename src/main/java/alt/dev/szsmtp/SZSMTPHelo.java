/*
 * Answers HELO with one 250 line that names the local host and the client's host, found by a
 * reverse lookup of the session socket's address.
 */
package alt.dev.szsmtp;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.List;

final class SZSMTPHelo extends SZSMTPCommand {
	private final static String Name = "HELO";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.NonAuthenticated;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		if (super.execute(aSMTPSession,aWriter,someTokens)) {
			try {
				String aLocalHostname = InetAddress.getLocalHost().getHostName();
				String aHelloHostname = aSMTPSession.socket().getInetAddress().getHostName();
				String aHelloString = "250 " + aLocalHostname + " Hello " + aHelloHostname;
				aWriter.println(aHelloString);
			} catch (Exception anException) {
				// A failed host lookup becomes an unchecked exception; it escapes to the session's
				// run loop and ends the connection.
				throw new RuntimeException(anException.getMessage());
			}
		}
		return true;
	}
}
