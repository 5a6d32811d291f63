/*
 * Answers RSET by clearing the sender, account and recipients through reset, then replies 250 OK.
 * The identity and the authentication state are kept.
 */
package alt.dev.szsmtp;

import java.io.PrintWriter;
import java.util.List;

final class SZSMTPRset extends SZSMTPCommand {
	private final static String Name = "RSET";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.NonAuthenticated;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		aSMTPSession.reset();
		aWriter.println("250 OK");
		return true;
	}
}
