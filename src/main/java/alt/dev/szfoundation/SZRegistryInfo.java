/*
 * Immutable holder for one registered object, built only inside this package.
 */
package alt.dev.szfoundation;

/**
 * One object kept in SZRegistry.
 */
public final class SZRegistryInfo {
	private final Object _registryObject;

	SZRegistryInfo(Object aRegistryObject) {
		super();
		_registryObject = aRegistryObject;
	}

	public Object registryObject() {
		return _registryObject;
	}
}
