package alt.dev.szmail;

import java.util.Iterator;
import java.util.List;

/**
 * A user who may log in with a password and send from the addresses of its accounts.
 */
public final class SZIdentity {
	private String _name = null;
	private String _password = null;
	private List _accounts = null;

	public SZIdentity(String aName,String aPassword,List someAccounts) {
		super();
		setName(aName);
		setPassword(aPassword);
		setAccounts(someAccounts);
	}

	public String name() {
		return _name;
	}

	private void setName(String aName) {
		_name = aName;
	}

	public String password() {
		return _password;
	}

	private void setPassword(String aPassword) {
		_password = aPassword;
	}

	private List accounts() {
		return _accounts;
	}

	private void setAccounts(List someAccounts) {
		_accounts = someAccounts;
	}

	/**
	 * Returns the account whose address matches anAddress without regard to case, or null.
	 */
	public SZAccount accountWithAddress(String anAddress) {
		for (Iterator anIterator = accounts().iterator(); anIterator.hasNext(); ) {
			SZAccount anAccount = (SZAccount)anIterator.next();
			if (anAccount.address().equalsIgnoreCase(anAddress)) {
				return anAccount;
			}
		}
		return null;
	}

	public String toString() {
		return name();
	}
}
