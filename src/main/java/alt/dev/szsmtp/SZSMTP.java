package alt.dev.szsmtp;

import alt.dev.szfoundation.SZKeyManager;
import alt.dev.szfoundation.SZLog;
import alt.dev.szfoundation.SZRegistry;
import alt.dev.szfoundation.SZString;
import alt.dev.szfoundation.SZSystem;
import alt.dev.szmail.SZAccount;
import alt.dev.szmail.SZIdentity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The server: accepts connections on the set port and serves each as an SZSMTPSession on a
 * thread of its own.
 */
public final class SZSMTP implements Runnable {
	static final String IdentityPrefix = "identity.";
	private ServerSocket _serverSocket = null;

	SZSMTP(ServerSocket aServerSocket) {
		super();
		setServerSocket(aServerSocket);
	}

	private ServerSocket serverSocket() {
		return _serverSocket;
	}

	private void setServerSocket(ServerSocket aServerSocket) {
		_serverSocket = aServerSocket;
	}

	public void run() {
		while (!SZSystem.shouldExit()) {
			try {
				Socket aSocket = serverSocket().accept();
				new Thread(new SZSMTPSession(this,aSocket)).start();
			} catch (Exception anException) {
				SZLog.warning(anException);
			}
		}
	}

	/**
	 * Registers the key manager, when the settings name a key store, and each
	 * "identity.<name>=<password> <address>..." setting as an SZIdentity under its own key.
	 */
	private static void register(Properties someProperties) throws Exception {
		String aKeystore = someProperties.getProperty("keystore");
		if (aKeystore != null) {
			SZRegistry.register("keymanager",new SZKeyManager(aKeystore,someProperties.getProperty("keystore.password","")));
		}
		for (Iterator anIterator = someProperties.stringPropertyNames().iterator(); anIterator.hasNext(); ) {
			String aKey = (String)anIterator.next();
			if (aKey.startsWith(IdentityPrefix)) {
				List someValues = SZString.componentsSeparatedBySpace(someProperties.getProperty(aKey));
				List someAccounts = new ArrayList();
				for (int anIdx = 1; anIdx < someValues.size(); anIdx++) {
					someAccounts.add(new SZAccount((String)someValues.get(anIdx)));
				}
				SZRegistry.register(aKey,new SZIdentity(aKey.substring(IdentityPrefix.length()),(String)someValues.get(0),someAccounts));
			}
		}
	}

	/**
	 * Starts the server with the settings file named by the first argument, by default
	 * szsmtp.properties.
	 */
	public static void main(String[] someArguments) throws Exception {
		String aPath = someArguments.length > 0 ? someArguments[0] : "szsmtp.properties";
		Properties someProperties = new Properties();
		try (InputStream anInputStream = new FileInputStream(aPath)) {
			someProperties.load(anInputStream);
		}
		register(someProperties);
		int aPort = Integer.parseInt(someProperties.getProperty("port","2525"));
		SZLog.debug("Listening on port " + aPort);
		new SZSMTP(new ServerSocket(aPort)).run();
	}
}
