/*
 * Answers QUIT with 221 and returns false; that stops the session's loop, and run then closes the
 * socket.
 */
package alt.dev.szsmtp;

import java.io.PrintWriter;
import java.util.List;

final class SZSMTPQuit extends SZSMTPCommand {
	private final static String Name = "QUIT";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.NonAuthenticated;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		aWriter.println("221 Service closing");
		return false;
	}
}
