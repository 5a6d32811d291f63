/*
 * Runs one SMTP connection. run sends the 220 greeting, then reads lines, splits each on spaces,
 * looks up a command by the first token and passes it the remaining tokens. This goes on until a
 * command returns false, the client ends the stream, the system asks to exit, or something throws;
 * then the socket is closed. The commands share the session's state: identity and authentication
 * level, the sender and its matching account, and the recipients. The reader and writer are built
 * lazily from the socket and dropped when the socket is replaced, so STARTTLS can swap in a TLS
 * socket mid-session.
 */
package alt.dev.szsmtp;

import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZString;
import alt.dev.szfoundation.SZSystem;
import alt.dev.szmail.SZAccount;
import alt.dev.szmail.SZIdentity;
import alt.dev.szpop.InternetPrintWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.mail.internet.InternetAddress;

final class SZSMTPSession implements Runnable {
	/**
	 * These are the state levels the commands compare against; setIdentity sets Import in place of
	 * Authenticated when asked to import.
	 */
	static final int NonAuthenticated = 0;
	static final int Authenticated = 1;
	static final int Import = 3;
	private SZSMTP _server = null;
	private Socket _socket = null;
	private BufferedReader _reader = null;
	private PrintWriter _writer = null;
	private int _state = NonAuthenticated;
	private SZIdentity _identity = null;
	private InternetAddress _sender = null;
	private SZAccount _account = null;
	private final Collection _recipients = new ArrayList();
	
	SZSMTPSession(SZSMTP aServer,Socket aSocket) {
		super();
		setServer(aServer);
		setSocket(aSocket);
	}
	
	private SZSMTP server() {
		return _server;
	}
	
	private void setServer(SZSMTP aServer) {
		if (aServer != null) {
			_server = aServer;
		} else {
			throw new IllegalArgumentException("SZSMTPSession.setServer: null value.");
		}
	}

	Socket socket() {
		return _socket;
	}

	/**
	 * Replacing the socket drops the cached reader and writer, so the next reader() and writer()
	 * calls wrap the new socket's streams. With a 60000 ms read timeout, a client idle for a
	 * minute makes readLine throw, and run ends the session.
	 */
	void setSocket(Socket aSocket) {
		if (aSocket != null) {
			_socket = aSocket;
			_reader = null;
			_writer = null;
			try {
				_socket.setSoTimeout(60000);
			} catch (Exception anException) {
				SZLog.warning(anException);
			}
		} else {
			throw new IllegalArgumentException("SZSMTPSession.setSocket: null value.");
		}
	}
	
	BufferedReader reader() throws IOException {
		if (_reader == null) {
			_reader = new BufferedReader(new InputStreamReader(socket().getInputStream(),"ASCII"),512);
		}
		return _reader;
	}
	
	PrintWriter writer() throws IOException {
		if (_writer == null) {
			_writer = new InternetPrintWriter(socket().getOutputStream(),true);
		}
		return _writer;
	}
	
	private void close() {
		if (_socket != null) {
			try {
				_socket.close();
			} catch (Exception anException) {
				SZLog.warning(anException);
			}
			_socket = null;
		}
	}

	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	int state() {
		return _state;
	}
	
	private void setState(int aState) {
		_state = aState;
	}

	SZIdentity identity() {
		return _identity;
	}

	/**
	 * The identity is stored first and the state becomes Authenticated, or Import when doImport is
	 * true.
	 */
	void setIdentity(SZIdentity anIdentity,boolean doImport) {
		if (anIdentity != null) {
			_identity = anIdentity;
			setState(Authenticated);
			if (doImport) {
				setState(Import);
			}
		} else {
			throw new IllegalArgumentException("SZSMTPSession.setIdentity: null value.");
		}
	}

	InternetAddress sender() {
		return _sender;
	}
	
	// The sender must match one of the authenticated identity's accounts.
	void setSender(InternetAddress aSender){
		// A non-null sender needs identity() set first, because the account lookup goes through
		// it. On a mismatch the sender and account are both null before the throw, so MAIL can be
		// tried again.
		_sender = aSender;
		_account = null;
		if (_sender != null) {
			String anAddress = _sender.getAddress();
			SZLog.debug("identity: " + identity());
			SZLog.debug("sender: " + anAddress);
			_account = identity().accountWithAddress(anAddress);
			SZLog.debug("account: " + _account);
			if (_account == null) {
				SZLog.warning("No account matching sender '" + anAddress + "'.");
				_sender = null;
				throw new RuntimeException("SZSMTPSession.setSender: invalid sender: '" + anAddress + "'.");
			}
		}
	}

	SZAccount account() {
		return _account;
	}

	Collection recipients() {
		return _recipients;
	}

	/**
	 * A null sender skips the account lookup, so reset also works before authentication.
	 */
	void reset() {
		setSender(null);
		recipients().clear();
	}

	/**
	 * Returns null for a null or blank line, so run skips it without a reply.
	 */
	private List tokens(String aString) {
		if (aString != null) {
			aString = SZString.trimWhitespace(aString);
			if (aString.length() > 0) {
				return SZString.componentsSeparatedBySpace(aString);
			}
		}
		return null;
	}
	
	public void run() {
		try {
			BufferedReader aReader = null;
			PrintWriter aWriter = null;
			String aLine = null;
			String aCommandName = null;
			SZSMTPCommand aCommand = null;
			boolean isRunning = true;
			List someTokens = null;
			SZLog.debug(socket());
			writer().println("220 ESMTP Service ready");
			// The reader and writer are fetched on every pass because STARTTLS may have replaced
			// the socket, which resets both.
			while (!SZSystem.shouldExit() && isRunning) {
				aReader = reader();
				aWriter = writer();
				aLine = aReader.readLine();
				if (aLine != null) {
					someTokens = tokens(aLine);
					SZLog.debug("aLine: " + aLine);
					SZLog.debug("someTokens: " + someTokens);
					if (someTokens != null) {
						// The first token selects the command; a name no command has selects
						// UNKNOWN, which replies 500.
						aCommandName = (String)someTokens.get(0);
						aCommand = SZSMTPCommand.commandWithName(aCommandName);
						SZLog.debug("aCommandName: " + aCommandName);
						SZLog.debug("aCommand: " + aCommand);
						if (aCommand != null) {
							someTokens.remove(aCommandName);
							if (someTokens.isEmpty()) {
								someTokens = null;
							}
							SZLog.debug("someTokens: " + someTokens);
							isRunning = aCommand.execute(this,aWriter,someTokens);
						}
					}
				} else {
					isRunning = false;
				}
			}
		}catch (Throwable aThrowable) {
			SZLog.warning(aThrowable);
		}
		close();
	}
}
