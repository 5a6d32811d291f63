/*
 * Handles MAIL FROM by reading the text after the first colon as the sender address and storing it
 * on the session. A second MAIL while a sender is set gets 503. No arguments, or no colon after at
 * least one character, gets a 501 usage reply.
 */
package alt.dev.szsmtp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZString;

import java.io.PrintWriter;
import java.util.List;

import javax.mail.internet.InternetAddress;

final class SZSMTPMail extends SZSMTPCommand {
	private final static String Name = "MAIL";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.Authenticated;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		if (super.execute(aSMTPSession,aWriter,someTokens)) {
			InternetAddress aSender = aSMTPSession.sender();
			if (aSender == null) {
				// The reset clears any recipients left over before the new sender is set.
				aSMTPSession.reset();
				if (someTokens != null && someTokens.size() > 0) {
					String aString = SZString.componentsJoinedByString(someTokens," ");
					int anIdx = aString.indexOf(':');
					if (anIdx > 0) {
						String anAddress = aString.substring(anIdx + 1).trim();
						try {
							// setSender throws when the address matches none of the identity's
							// accounts, so that case also lands in the catch and replies 501.
							aSMTPSession.setSender(new InternetAddress(anAddress));
							aWriter.println("250 OK");
						} catch (Exception anException) {
							SZLog.debug(anException + " : " + anAddress);
							aWriter.println("501 Invalid sender address");
						}
					} else {
						aWriter.println("501 Usage: MAIL FROM:<sender>");
					}
				} else {
					aWriter.println("501 Usage: MAIL FROM:<sender>");
				}
			} else {
				aWriter.println("503 Sender already specified");
			}
		}
		return true;
	}
}
