/*
 * Handles SMTP AUTH, accepting only the PLAIN mechanism and only while the session is
 * unauthenticated. It decodes the credentials and looks up "identity.<user>" in SZRegistry. When
 * the stored password matches, it hands that identity to the session.
 */
package alt.dev.szsmtp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZRegistry;
import alt.dev.szfoundation.SZRegistryInfo;
import alt.dev.szmail.SZIdentity;

import java.io.PrintWriter;
import java.util.Base64;
import java.util.List;

/**
 * AUTH with the PLAIN mechanism: the base64 of "authzid\0user\0password", given on the command
 * line or on the line after a "334 " reply.
 */
final class SZSMTPAuth extends SZSMTPCommand {
	private final static String Name = "AUTH";
	private final static String Mechanism = "PLAIN";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.NonAuthenticated;
	}

	public String toString() {
		return Name + " " + Mechanism;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		// Only allowed before authentication, as STARTTLS.
		if (aSMTPSession.state() == state()) {
			if (someTokens != null && Mechanism.equalsIgnoreCase((String)someTokens.get(0))) {
				try {
					String aResponse = null;
					if (someTokens.size() > 1) {
						aResponse = (String)someTokens.get(1);
					} else {
						// With no initial response, an empty challenge is sent and the next line
						// the client sends is taken as the response.
						aWriter.println("334 ");
						aResponse = aSMTPSession.reader().readLine();
					}
					// The limit of -1 keeps trailing empty fields: "\0u\0p" splits into ["", "u",
					// "p"], and "\0u\0" still gives three parts, with an empty password. The first
					// part, the authzid, is not used.
					String[] someParts = new String(Base64.getDecoder().decode(aResponse.trim()),"UTF-8").split("\0",-1);
					if (someParts.length == 3) {
						SZRegistryInfo aRegistryInfo = SZRegistry.infoWithKey(SZSMTP.IdentityPrefix + someParts[1]);
						if (aRegistryInfo != null) {
							SZIdentity anIdentity = (SZIdentity)aRegistryInfo.registryObject();
							if (anIdentity.password().equals(someParts[2])) {
								aSMTPSession.setIdentity(anIdentity,false);
								aWriter.println("235 Authentication successful");
								return true;
							}
						}
					}
				} catch (Exception anException) {
					SZLog.debug(anException);
				}
				aWriter.println("535 Authentication failed");
			} else {
				aWriter.println("504 Unrecognized authentication type");
			}
		} else {
			aWriter.println("530 Invalid state");
		}
		// Returns true on every path, including refusals.
		return true;
	}
}
