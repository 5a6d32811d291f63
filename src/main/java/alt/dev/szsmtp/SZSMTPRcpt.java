/*
 * Handles RCPT TO by reading the text after the first colon as a recipient and adding it to the
 * session's recipient collection. A sender must already be set by MAIL, or the reply is 503. Work
 * happens only when the base class's execute returns true.
 */
package alt.dev.szsmtp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZString;

import java.io.PrintWriter;
import java.util.List;

import javax.mail.internet.InternetAddress;

final class SZSMTPRcpt extends SZSMTPCommand {
	private final static String Name = "RCPT";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.Authenticated;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		if (super.execute(aSMTPSession,aWriter,someTokens)) {
			InternetAddress aSender = aSMTPSession.sender();
			if (aSender != null) {
				if (someTokens != null && someTokens.size() > 0) {
					String aString = SZString.componentsJoinedByString(someTokens," ");
					int anIdx = aString.indexOf(':');
					if (anIdx > 0) {
						String anAddress = aString.substring(anIdx + 1).trim();
						try {
							InternetAddress aRecipient = new InternetAddress(anAddress);
							// The contains check stores an equal address only once, but a repeated
							// RCPT is still answered 250 OK.
							if (!aSMTPSession.recipients().contains(aRecipient)) {
								aSMTPSession.recipients().add(aRecipient);
							}
							aWriter.println("250 OK");
						} catch (Exception anException) {
							SZLog.debug(anException + " : " + anAddress);
							aWriter.println("501 Invalid recipient address");
						}
					} else {
						aWriter.println("501 Usage: RCPT TO:<recipient>");
					}
				} else {
					aWriter.println("501 Usage: RCPT TO:<recipient>");
				}
			} else {
				aWriter.println("503 No sender specified. Use MAIL first.");
			}
		}
		return true;
	}
}
