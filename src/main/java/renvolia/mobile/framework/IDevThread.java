package renvolia.mobile.framework;

/**
 * Device thread service handed out by IDevFactory.GetThread. No member is used: CommMgr runs its
 * requests on its own executor.
 */
public interface IDevThread
{
}
