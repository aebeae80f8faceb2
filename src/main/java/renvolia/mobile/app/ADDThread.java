package renvolia.mobile.app;

import renvolia.mobile.framework.IDevThread;

/**
 * Android side of the framework's thread service (IDevFactory.GetThread). The framework asks for
 * nothing beyond the type: CommMgr runs its requests on its own executor.
 */
public class ADDThread implements IDevThread {

	/**
	 * Holds no state; the framework needs only an IDevThread instance.
	 */
	public ADDThread() {
	}
}
