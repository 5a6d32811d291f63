/*
 * Holds one sender address for an SZIdentity; the address is set once and toString returns it
 * unchanged.
 */
package alt.dev.szmail;

/**
 * One mail address of an identity.
 */
public final class SZAccount {
	private String _address = null;

	public SZAccount(String anAddress) {
		super();
		setAddress(anAddress);
	}

	public String address() {
		return _address;
	}

	private void setAddress(String anAddress) {
		_address = anAddress;
	}

	public String toString() {
		return address();
	}
}
