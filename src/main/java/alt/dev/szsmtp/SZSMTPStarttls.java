/*
 * Upgrades the connection to TLS on STARTTLS, but only while the session is still
 * NonAuthenticated; otherwise the reply is 530. It builds a TLS context from the object registered
 * under "keymanager", wraps the current socket in a server-mode SSLSocket and installs it on the
 * session, which drops the old reader and writer. Any failure, or no registered object, replies
 * 554 and keeps the plain socket.
 */
package alt.dev.szsmtp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZRegistry;
import alt.dev.szfoundation.SZRegistryInfo;

import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

final class SZSMTPStarttls extends SZSMTPCommand {
	private final static String Name = "STARTTLS";

	String name() {
		return Name;
	}

	int state() {
		return SZSMTPSession.NonAuthenticated;
	}

	boolean execute(SZSMTPSession aSMTPSession,PrintWriter aWriter,List someTokens) {
		// The state is compared to NonAuthenticated directly, without calling the base class, so
		// TLS is refused after authentication or import.
		if (aSMTPSession.state() == state()) {
			SZRegistryInfo aRegistryInfo = SZRegistry.infoWithKey("keymanager");
			if (aRegistryInfo != null) {
				try {
					// The registered object serves as both key manager and trust manager.
					KeyManager aKeyManager = (KeyManager)aRegistryInfo.registryObject();
					TrustManager aTrustManager = (TrustManager)aRegistryInfo.registryObject();
					SSLContext anSSLContext = SSLContext.getInstance("TLS");
					anSSLContext.init(new KeyManager[]{aKeyManager},new TrustManager[]{aTrustManager},null);
					SSLSocketFactory anSSLSocketFactory = anSSLContext.getSocketFactory();
					Socket aSocket = aSMTPSession.socket();
					// The new socket is layered over the existing connection, and the final true
					// makes closing it close the underlying socket too.
					SSLSocket anSSLSocket = (SSLSocket)anSSLSocketFactory.createSocket(aSocket,aSocket.getInetAddress().getHostName(),aSocket.getLocalPort(),true);
					anSSLSocket.setUseClientMode(false);
					aSMTPSession.setSocket(anSSLSocket);
					// This reply uses the writer taken before the swap, which still writes to the
					// plain socket's stream, so the client gets it unencrypted. The handshake
					// begins when the session next reads from the new socket.
					aWriter.println("220 Ready to start TLS");
				} catch (Throwable aThrowable) {
					SZLog.error(aThrowable);
					aWriter.println("554 Transaction failed");
				}
			} else {
				SZLog.debug("No key manager available.");
				aWriter.println("554 Transaction failed");
			}
		} else {
			aWriter.println("530 Invalid state");
		}
		return true;
	}
}
