package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;

import java.util.Vector;

/**
 * An event's local store (implemented by ADDStore). The store itself is a group: Get with a
 * sub-store name ("credentialstore", "advtstore", "layoutstore", "imagestore", "versionstore",
 * "filterresstore") returns a key/value IDevStore; on a key/value store Get returns the String
 * value. The SQL methods run against the event's database; results are DAOInstanceData whose
 * RecordList holds one DAOInstanceData per row.
 */
public interface IDevStore
{
	Object Get(String key);

	void Set(String key, String value);

	void Update(String key, String value);

	void Drop(String key);

	void Reset();

	/** A Hashtable of key to value. */
	Object GetAll();

	boolean hasKey(String key);

	int GetStoreSize();

	void updateAppFeaturesToStore(String[] features);

	DAOInstanceData getRowsForRawSQL(String sql, String[] binds);

	DAOInstanceData getRowsForRawLocalSQL(String sql, String[] binds, DAOADTGroup group) throws Exception;

	DAOInstanceData getRowsForLocalSQL(String sql, DAOFilterRunInfo info, DAOADTGroup group) throws Exception;

	/** info (may be null) gives the @Pm1..n values. */
	void execRawSql(String sql, Vector binds, DAOFilterRunInfo info) throws Exception;

	/**
	 * Fetches the image at url (absolute, or relative to the server) and saves it as filePath: an
	 * absolute path, or a bare file name in the app's private files. Returns the path written, or
	 * null when the image could not be fetched or saved.
	 */
	String storeImage(String url, String filePath);
}
