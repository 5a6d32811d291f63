/*
 * Replies 250 OK to NOOP without calling the base class or touching the session, and returns true
 * so the loop goes on.
 */
package alt.dev.szsmtp;

import java.io.PrintWriter;
import java.util.List;

final class SZSMTPNoop extends SZSMTPCommand {
	private final static String Name = "NOOP";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.NonAuthenticated;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		aWriter.println("250 OK");
		return true;
	}
}
