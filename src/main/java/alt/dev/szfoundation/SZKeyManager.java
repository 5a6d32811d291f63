/*
 * Wraps the JDK's key manager and trust manager for one PKCS12 file in a single object that serves
 * as both. The constructor loads the store once and builds both managers from it. After that,
 * every key-manager method goes to the key manager and every trust-manager method goes to the
 * trust manager. Because the same store feeds both, its certificates are what the peer is checked
 * against as well as what this side presents.
 */
package alt.dev.szfoundation;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Key manager and trust manager in one object, over a PKCS12 key store file; each call goes on
 * to the JDK's own managers for that store.
 */
public final class SZKeyManager implements X509KeyManager, X509TrustManager {
	/**
	 * Both fields are filled by the constructor and never changed afterwards, so every delegating
	 * method below may rely on them being set.
	 */
	private X509KeyManager _keyManager = null;
	private X509TrustManager _trustManager = null;

	public SZKeyManager(String aPath,String aPassword) throws Exception {
		super();
		// One password unlocks both the store and the private keys in it, so the store and its
		// keys must share a password; a wrong one makes load or init throw and no object is built.
		char[] aPasswordChars = aPassword.toCharArray();
		KeyStore aKeyStore = KeyStore.getInstance("PKCS12");
		try (InputStream anInputStream = new FileInputStream(aPath)) {
			aKeyStore.load(anInputStream,aPasswordChars);
		}
		// The platform's default algorithm picks the key manager implementation, so alias choice
		// follows the JDK's rules for the keys in the store.
		KeyManagerFactory aKeyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		aKeyManagerFactory.init(aKeyStore,aPasswordChars);
		// Only the first manager the factory returns is kept, and it is cast to X509KeyManager.
		setKeyManager((X509KeyManager)aKeyManagerFactory.getKeyManagers()[0]);
		TrustManagerFactory aTrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The trust manager is built from the same store as the keys, so the certificates in the
		// file also become the trusted issuers.
		aTrustManagerFactory.init(aKeyStore);
		setTrustManager((X509TrustManager)aTrustManagerFactory.getTrustManagers()[0]);
	}

	private X509KeyManager keyManager() {
		return _keyManager;
	}

	private void setKeyManager(X509KeyManager aKeyManager) {
		_keyManager = aKeyManager;
	}

	private X509TrustManager trustManager() {
		return _trustManager;
	}

	private void setTrustManager(X509TrustManager aTrustManager) {
		_trustManager = aTrustManager;
	}

	public String[] getClientAliases(String aKeyType,Principal[] someIssuers) {
		return keyManager().getClientAliases(aKeyType,someIssuers);
	}

	public String chooseClientAlias(String[] someKeyTypes,Principal[] someIssuers,Socket aSocket) {
		return keyManager().chooseClientAlias(someKeyTypes,someIssuers,aSocket);
	}

	public String[] getServerAliases(String aKeyType,Principal[] someIssuers) {
		return keyManager().getServerAliases(aKeyType,someIssuers);
	}

	public String chooseServerAlias(String aKeyType,Principal[] someIssuers,Socket aSocket) {
		return keyManager().chooseServerAlias(aKeyType,someIssuers,aSocket);
	}

	public X509Certificate[] getCertificateChain(String anAlias) {
		return keyManager().getCertificateChain(anAlias);
	}

	public PrivateKey getPrivateKey(String anAlias) {
		return keyManager().getPrivateKey(anAlias);
	}

	/**
	 * A chain that does not lead to a certificate in the store makes this throw
	 * CertificateException, which fails the handshake.
	 */
	public void checkClientTrusted(X509Certificate[] someCertificates,String anAuthType) throws CertificateException {
		trustManager().checkClientTrusted(someCertificates,anAuthType);
	}

	public void checkServerTrusted(X509Certificate[] someCertificates,String anAuthType) throws CertificateException {
		trustManager().checkServerTrusted(someCertificates,anAuthType);
	}

	public X509Certificate[] getAcceptedIssuers() {
		return trustManager().getAcceptedIssuers();
	}
}
