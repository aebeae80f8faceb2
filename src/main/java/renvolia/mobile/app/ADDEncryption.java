package renvolia.mobile.app;

import renvolia.mobile.framework.IDevEncryption;

/**
 * Android side of the framework's encryption service (IDevFactory.GetEncryption). The store is not
 * encrypted (Application.useSQLiteEncryption() is false), so the framework asks for nothing beyond
 * the type.
 */
public class ADDEncryption implements IDevEncryption {

	/**
	 * No state: the encryption service needs nothing to set up.
	 */
	public ADDEncryption() {
	}
}
