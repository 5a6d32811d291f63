/*
 * Checks STARTTLS when the server starts with no key store configured.
 */
package alt.dev.szsmtp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SZSMTPNoKeystoreTest {
	@Test
	public void starttlsWithoutKeyManagerFails() throws Exception {
		// Skipping lines that start with "keystore" drops both keystore settings, so
		// SZSMTP.register registers no key manager; startServer acts only once per JVM.
		SZSMTPClient.startServer("keystore");
		assertEquals("554 Transaction failed",new SZSMTPClient().command("STARTTLS"));
	}
}
