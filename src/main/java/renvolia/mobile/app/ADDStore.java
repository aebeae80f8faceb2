package renvolia.mobile.app;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;
import android.util.Base64;

import renvolia.mobile.framework.AppFeatures;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local store of one event (IDevStore) on SQLite: one file per event
 * (ADDConstants.Path.getDBPath: the master event in the base folder, other events in a folder
 * named after the event id) whose tables R.string.RenvoliaStore_onCreate creates. The object
 * StoreGroup gets is the group store: Get(name) gives its key/value sub-stores ("credentialstore",
 * "layoutstore", "imagestore", "advtstore", "versionstore", "filterresstore"), kept in the table
 * KVStore(cStore, cKey, cValue). Every store of the group runs SQL on the same database.
 *
 * SQL conventions: "?" binds the parameters in order, "@Pm1".."@PmN" bind parameter N, "@ctx" is
 * the event's current user id, and a statement that starts with no SQL keyword is a SELECT whose
 * keyword was left out. Results are DAOInstanceData whose RecordList holds one DAOInstanceData per
 * row; a row's DataList holds one DAOPropertyData per column (Id = column index, Path = column
 * name, Value = text or null; with a DAOADTGroup the i-th column takes the i-th field's Id and
 * Path), and a row's InstanceId is its first column when that is a number.
 */
public class ADDStore implements IDevStore {

	private static final int DB_VERSION = 1;
	private static final String KV_TABLE = "KVStore";
	/** Key/value entries of the group store itself. */
	private static final String GROUP_STORE = "";

	private static final Pattern PARAM_PATTERN = Pattern.compile("@[Pp][Mm](\\d+)");
	private static final Pattern CTX_PATTERN = Pattern.compile("@ctx\\b", Pattern.CASE_INSENSITIVE);
	private static final String[] STATEMENT_KEYWORDS = { "SELECT", "WITH", "INSERT", "UPDATE", "DELETE", "REPLACE",
			"CREATE", "DROP", "ALTER", "PRAGMA" };

	private final SQLiteDatabase _db;
	private final int _eventId;
	private final int _layoutLimit, _imageLimit, _advtLimit;
	/** Name of this key/value store in KVStore; GROUP_STORE for the group store. */
	private final String _storeName;
	private final Hashtable<String, ADDStore> _subStores;

	/**
	 * Opens (creating on first use) the event's database. The limits are the most entries the
	 * layout, image and advertisement stores keep; the oldest go first.
	 */
	public ADDStore(int layoutLimit, int imageLimit, int advtLimit, int eventId) throws RenvoliaException {
		_eventId = eventId;
		_layoutLimit = layoutLimit;
		_imageLimit = imageLimit;
		_advtLimit = advtLimit;
		_storeName = GROUP_STORE;
		_subStores = new Hashtable<String, ADDStore>();
		_db = openDatabase(ADDConstants.Path.getDBPath(folderFor(eventId)));
	}

	private ADDStore(ADDStore group, String storeName) {
		_db = group._db;
		_eventId = group._eventId;
		_layoutLimit = group._layoutLimit;
		_imageLimit = group._imageLimit;
		_advtLimit = group._advtLimit;
		_storeName = storeName;
		_subStores = null;
	}

	/** The database folder of an event: the base folder for the master, else the event id. */
	private static String folderFor(int eventId) {
		return (eventId == Application.getMasterEventId()) ? null : Integer.toString(eventId);
	}

	public static boolean checkIfDataBaseFileExists(int eventId) {
		try {
			return ADDConstants.Path.getDBPath(folderFor(eventId)).exists();
		} catch (RenvoliaException e) {
			RenvoliaException.InnerException(e);
			return false;
		}
	}

	private static SQLiteDatabase openDatabase(File file) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		int version = db.getVersion();
		if (version != DB_VERSION) {
			Context c = ADDApp.getTheApp();
			String script = (version == 0) ? c.getString(ADDConstants.CustomR.string.RenvoliaStore_onCreate())
					: c.getString(ADDConstants.CustomR.string.RenvoliaStore_onUpgrade());
			db.beginTransaction();
			try {
				String[] statements = script.split(";");
				for (int i = 0; i < statements.length; i++) {
					String statement = statements[i].trim();
					if (statement.length() > 0)
						db.execSQL(statement);
				}
				db.setVersion(DB_VERSION);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}

	public int GetEventId() {
		return _eventId;
	}

	// ------------------------------------------------------------------ key/value

	/**
	 * On the group store: the sub-store of that name. On a sub-store: the value of the key (a
	 * String), or null.
	 */
	@Override
	public Object Get(String key) {
		if (_subStores != null) {
			synchronized (_subStores) {
				ADDStore store = _subStores.get(key);
				if (store == null) {
					store = new ADDStore(this, key);
					_subStores.put(key, store);
				}
				return store;
			}
		}
		Cursor c = _db.rawQuery("SELECT cValue FROM " + KV_TABLE + " WHERE cStore = ? AND cKey = ?",
				new String[] { _storeName, key });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Override
	public void Set(String key, String value) {
		_db.beginTransaction();
		try {
			SQLiteStatement st = _db.compileStatement(
					"INSERT OR REPLACE INTO " + KV_TABLE + " (cStore, cKey, cValue) VALUES (?, ?, ?)");
			try {
				st.bindString(1, _storeName);
				st.bindString(2, key);
				if (value == null)
					st.bindNull(3);
				else
					st.bindString(3, value);
				st.executeInsert();
			} finally {
				st.close();
			}
			trimToLimit();
			_db.setTransactionSuccessful();
		} finally {
			_db.endTransaction();
		}
	}

	/** Same as Set: the key is written whether or not it exists. */
	@Override
	public void Update(String key, String value) {
		Set(key, value);
	}

	@Override
	public void Drop(String key) {
		_db.delete(KV_TABLE, "cStore = ? AND cKey = ?", new String[] { _storeName, key });
	}

	/** Empties this store; on the group store, every store of the group. */
	@Override
	public void Reset() {
		if (_subStores != null)
			_db.delete(KV_TABLE, null, null);
		else
			_db.delete(KV_TABLE, "cStore = ?", new String[] { _storeName });
	}

	/** Key -> value of this store (entries whose value is null are left out). */
	@Override
	public Object GetAll() {
		Hashtable<String, String> all = new Hashtable<String, String>();
		Cursor c = _db.rawQuery("SELECT cKey, cValue FROM " + KV_TABLE + " WHERE cStore = ?",
				new String[] { _storeName });
		try {
			while (c.moveToNext()) {
				if (!c.isNull(1))
					all.put(c.getString(0), c.getString(1));
			}
		} finally {
			c.close();
		}
		return all;
	}

	@Override
	public boolean hasKey(String key) {
		Cursor c = _db.rawQuery("SELECT 1 FROM " + KV_TABLE + " WHERE cStore = ? AND cKey = ?",
				new String[] { _storeName, key });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Number of entries; on the group store, of all its stores (0 before the first run). */
	@Override
	public int GetStoreSize() {
		Cursor c = (_subStores != null) ? _db.rawQuery("SELECT COUNT(*) FROM " + KV_TABLE, null)
				: _db.rawQuery("SELECT COUNT(*) FROM " + KV_TABLE + " WHERE cStore = ?", new String[] { _storeName });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private int limit() {
		if ("layoutstore".equals(_storeName))
			return _layoutLimit;
		if ("imagestore".equals(_storeName))
			return _imageLimit;
		if ("advtstore".equals(_storeName))
			return _advtLimit;
		return -1;
	}

	/** Drops the oldest entries (the ones written first) above this store's limit. */
	private void trimToLimit() {
		int limit = limit();
		if (limit <= 0)
			return;
		int extra = GetStoreSize() - limit;
		if (extra <= 0)
			return;
		_db.execSQL("DELETE FROM " + KV_TABLE + " WHERE rowid IN (SELECT rowid FROM " + KV_TABLE
				+ " WHERE cStore = ? ORDER BY rowid LIMIT " + extra + ")", new Object[] { _storeName });
	}

	// ------------------------------------------------------------------ SQL

	/**
	 * Runs sql with the parameters (any statement; a non-query gives no rows). A failing statement
	 * is reported and gives null; an empty sql gives no rows.
	 */
	@Override
	public DAOInstanceData getRowsForRawSQL(String sql, String[] params) {
		try {
			return runSQL(sql, params, null);
		} catch (RuntimeException e) {
			RenvoliaException.InnerException(e);
			return null;
		}
	}

	/** Like getRowsForRawSQL, with the columns named after the group's fields; errors are thrown. */
	@Override
	public DAOInstanceData getRowsForRawLocalSQL(String sql, String[] params, DAOADTGroup group) {
		return runSQL(sql, params, group);
	}

	/** A filter's local SQL: condition value with ordinal N binds @PmN (missing ones bind ""). */
	@Override
	public DAOInstanceData getRowsForLocalSQL(String sql, DAOFilterRunInfo info, DAOADTGroup group) {
		return runSQL(sql, conditionParams(info), group);
	}

	/**
	 * Runs a statement (INSERT, UPDATE, DELETE, CREATE, ...). The parameters are the Vector's
	 * elements or, without them, the run info's condition values. Several statements separated
	 * by ";" run one after the other when there are no parameters. A null sql does nothing.
	 */
	@Override
	public void execRawSql(String sql, Vector params, DAOFilterRunInfo info) {
		if (sql == null || sql.trim().length() == 0)
			return;
		Object[] binds;
		if (params != null)
			binds = params.toArray();
		else
			binds = conditionParams(info);
		if (binds == null || binds.length == 0) {
			Vector<String> statements = splitStatements(sql);
			if (statements.size() > 1) {
				_db.beginTransaction();
				try {
					for (String statement : statements)
						runSQL(statement, null, null);
					_db.setTransactionSuccessful();
				} finally {
					_db.endTransaction();
				}
				return;
			}
		}
		runSQL(sql, binds, null);
	}

	/** Replaces the app's feature list (table AppFeature) by features. */
	@Override
	public void updateAppFeaturesToStore(String[] features) {
		_db.beginTransaction();
		try {
			_db.delete("AppFeature", null, null);
			for (int i = 0; i < features.length; i++)
				_db.execSQL(AppFeatures.SQL_INSERT_FEATURE, new Object[] { features[i] });
			_db.setTransactionSuccessful();
		} finally {
			_db.endTransaction();
		}
	}

	/**
	 * Downloads the image at url (server-relative names are resolved with prepareImageUrl) into
	 * filePath: an absolute path, or a bare file name in the app's private files. Returns the path
	 * written, or null when the image could not be fetched or written.
	 */
	@Override
	public String storeImage(String url, String filePath) {
		if (url == null || filePath == null)
			return null;
		ADDUtil util = (ADDUtil) ADDApp.getTheApp().GetDeviceFactory().GetUtil();
		IDevUtil.CommResponse response = util.getImageStream(util.prepareImageUrl(url));
		if (response.errorCode != 0 || response.byteContent == null)
			return null;

		File file = filePath.startsWith("/") ? new File(filePath) : new File(ADDApp.getTheApp().getFilesDir(), filePath);
		FileOutputStream out = null;
		try {
			if (file.getParentFile() != null && !file.getParentFile().exists())
				file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			out.write(response.byteContent);
			return filePath.startsWith("/") ? filePath : file.getAbsolutePath();
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static Object[] conditionParams(DAOFilterRunInfo info) {
		if (info == null || info.ConditionValues == null)
			return null;
		int count = 0;
		for (int i = 0; i < info.ConditionValues.size(); i++)
			count = Math.max(count, ((DAOFilterConditionValue) info.ConditionValues.elementAt(i)).Ordinal);
		Object[] params = new Object[count];
		for (int i = 0; i < count; i++)
			params[i] = "";
		for (int i = 0; i < info.ConditionValues.size(); i++) {
			DAOFilterConditionValue cv = (DAOFilterConditionValue) info.ConditionValues.elementAt(i);
			if (cv.Ordinal > 0 && cv.Value != null)
				params[cv.Ordinal - 1] = cv.Value;
		}
		return params;
	}

	/**
	 * Prepares sql (user id for @ctx, "?" for @PmN, missing SELECT) and runs it: a query gives its
	 * rows, any other statement an empty result.
	 */
	private DAOInstanceData runSQL(String sql, Object[] params, DAOADTGroup group) {
		DAOInstanceData result = new DAOInstanceData();
		result.RecordList = new Vector();
		if (sql == null || sql.trim().length() == 0)
			return result;

		sql = CTX_PATTERN.matcher(sql.trim()).replaceAll(Integer.toString(Application.getUserId(_eventId)));
		if (!startsWithKeyword(sql))
			sql = "SELECT " + sql;
		final Vector<Object> binds = new Vector<Object>();
		sql = bindParameters(sql, params, binds);

		if (isQuery(sql)) {
			Cursor c = _db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
					bindAll(query, binds);
					return new SQLiteCursor(driver, editTable, query);
				}
			}, sql, null, null);
			try {
				readRows(c, group, result);
			} finally {
				c.close();
			}
		} else {
			SQLiteStatement st = _db.compileStatement(sql);
			try {
				bindAll(st, binds);
				st.execute();
			} finally {
				st.close();
			}
		}
		return result;
	}

	private static void readRows(Cursor c, DAOADTGroup group, DAOInstanceData result) {
		int columns = c.getColumnCount();
		while (c.moveToNext()) {
			DAOInstanceData row = new DAOInstanceData();
			row.DataList = new Vector();
			if (group != null)
				row.ObjectType = group.ObjectType;
			for (int i = 0; i < columns; i++) {
				String value;
				if (c.isNull(i))
					value = null;
				else if (c.getType(i) == Cursor.FIELD_TYPE_BLOB)
					value = Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP);
				else
					value = c.getString(i);

				int id = i;
				String path = c.getColumnName(i);
				if (group != null && group.Fields != null && i < group.Fields.length && group.Fields[i] != null) {
					id = group.Fields[i].Id;
					path = group.Fields[i].Path;
				}
				row.DataList.addElement(new DAOPropertyData(id, path, value));
			}
			if (columns > 0 && !c.isNull(0)) {
				try {
					row.InstanceId = Integer.parseInt(c.getString(0).trim());
				} catch (NumberFormatException e) {
				}
			}
			result.RecordList.addElement(row);
		}
	}

	private static void bindAll(SQLiteProgram program, Vector<Object> binds) {
		for (int i = 0; i < binds.size(); i++) {
			Object value = binds.elementAt(i);
			int index = i + 1;
			if (value == null)
				program.bindNull(index);
			else if (value instanceof Integer || value instanceof Long || value instanceof Short
					|| value instanceof Byte)
				program.bindLong(index, ((Number) value).longValue());
			else if (value instanceof Double || value instanceof Float)
				program.bindDouble(index, ((Number) value).doubleValue());
			else if (value instanceof Boolean)
				program.bindLong(index, ((Boolean) value) ? 1 : 0);
			else if (value instanceof byte[])
				program.bindBlob(index, (byte[]) value);
			else
				program.bindString(index, value.toString());
		}
	}

	/**
	 * Turns every "?" (the next parameter) and "@PmN" (parameter N) outside quotes into a "?" and
	 * collects the matching values in binds (null when a parameter is missing).
	 */
	private static String bindParameters(String sql, Object[] params, Vector<Object> binds) {
		StringBuilder out = new StringBuilder(sql.length());
		int next = 0;
		int i = 0;
		int length = sql.length();
		while (i < length) {
			char ch = sql.charAt(i);
			if (ch == '\'' || ch == '"') {
				int end = closingQuote(sql, i);
				out.append(sql, i, end);
				i = end;
			} else if (ch == '?') {
				binds.addElement(param(params, next++));
				out.append('?');
				i++;
			} else if (ch == '@') {
				Matcher m = PARAM_PATTERN.matcher(sql);
				if (m.find(i) && m.start() == i) {
					binds.addElement(param(params, Integer.parseInt(m.group(1)) - 1));
					out.append('?');
					i = m.end();
				} else {
					out.append(ch);
					i++;
				}
			} else {
				out.append(ch);
				i++;
			}
		}
		return out.toString();
	}

	/** Index after the quoted text that starts at start (a doubled quote stays inside). */
	private static int closingQuote(String sql, int start) {
		char quote = sql.charAt(start);
		int i = start + 1;
		while (i < sql.length()) {
			if (sql.charAt(i) == quote) {
				if (i + 1 < sql.length() && sql.charAt(i + 1) == quote) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return sql.length();
	}

	private static Object param(Object[] params, int index) {
		return (params != null && index >= 0 && index < params.length) ? params[index] : null;
	}

	/** The statements of sql split at the ";" outside quotes (empty ones left out). */
	private static Vector<String> splitStatements(String sql) {
		Vector<String> statements = new Vector<String>();
		int start = 0;
		int i = 0;
		while (i < sql.length()) {
			char ch = sql.charAt(i);
			if (ch == '\'' || ch == '"') {
				i = closingQuote(sql, i);
			} else if (ch == ';') {
				addStatement(statements, sql.substring(start, i));
				start = ++i;
			} else {
				i++;
			}
		}
		addStatement(statements, sql.substring(start));
		return statements;
	}

	private static void addStatement(Vector<String> statements, String statement) {
		if (statement.trim().length() > 0)
			statements.addElement(statement.trim());
	}

	private static String firstWord(String sql) {
		int i = 0;
		while (i < sql.length() && Character.isLetter(sql.charAt(i)))
			i++;
		return sql.substring(0, i).toUpperCase();
	}

	private static boolean startsWithKeyword(String sql) {
		String word = firstWord(sql);
		for (int i = 0; i < STATEMENT_KEYWORDS.length; i++)
			if (STATEMENT_KEYWORDS[i].equals(word))
				return true;
		return false;
	}

	private static boolean isQuery(String sql) {
		String word = firstWord(sql);
		return word.equals("SELECT") || word.equals("WITH") || word.equals("PRAGMA");
	}
}
