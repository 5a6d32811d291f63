package alt.dev.szsmtp;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.List;

final class SZSMTPEhlo extends SZSMTPCommand {
	private final static String Name = "EHLO";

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
				String aHelloString = "250-" + aLocalHostname + " Hello " + aHelloHostname;
				aWriter.println(aHelloString);
				aHelloString = "250-" + SZSMTPCommand.commandWithName("AUTH").toString();
				aWriter.println(aHelloString);
				// This last line starts with "250 " and a space, not "250-", which marks the end
				// of the multiline reply.
				aHelloString = "250 " + SZSMTPCommand.commandWithName("STARTTLS").toString();
				aWriter.println(aHelloString);
			} catch (Exception anException) {
				throw new RuntimeException(anException.getMessage());
			}
		}
		return true;
	}
}
