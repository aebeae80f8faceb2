package renvolia.mobile.framework;

/**
 * Device encryption service handed out by IDevFactory.GetEncryption. No member is used: the store
 * is not encrypted (Application.useSQLiteEncryption is false).
 */
public interface IDevEncryption
{
}
