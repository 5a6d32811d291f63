/*
 * Replies 500 to a command name the lookup maps here, and returns true so the session keeps taking
 * commands after a bad one.
 */
package alt.dev.szsmtp;

import java.io.PrintWriter;
import java.util.List;

final class SZSMTPUnknown extends SZSMTPCommand {
	static final String Name = "UNKNOWN";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.NonAuthenticated;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		aWriter.println("500 Command unrecognized");
		return true;
	}
}
