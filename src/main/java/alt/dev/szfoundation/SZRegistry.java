/*
 * Holds process-wide objects under string keys; the server stores "keymanager" and one
 * "identity.<name>" per user here.
 */
package alt.dev.szfoundation;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects shared across the process, each under a key.
 */
public final class SZRegistry {
	private static final Map _infos = new HashMap();

	private SZRegistry() {
		super();
	}

	public static synchronized void register(String aKey,Object anObject) {
		// A second register under the same key replaces the first; infoWithKey returns null for a
		// key never registered.
		_infos.put(aKey,new SZRegistryInfo(anObject));
	}

	public static synchronized SZRegistryInfo infoWithKey(String aKey) {
		return (SZRegistryInfo)_infos.get(aKey);
	}
}
