package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * List composite (type 1). Runs its DataSource filter (local SQL through FilterResultStore, or
 * EZREADER_RUN_FILTER for the filters in GlobalConfig MCOnlineFilters), turns each row into a
 * FieldValue[] and hands the rows page by page to the device list (IDevTableView); it also drives
 * the date scroll header, the filter conditions, search text, indexed sections and row clicks.
 *
 * Rows: column i is the i-th group field (FieldValue Id = the field's UId); column 0 is also the
 * record id, added last as FieldValue "-1".
 * Filter parameters by ordinal (@PmN): 1 = the search text while a search is on, else the instance
 * id of the context; 2 = the selected scroll-header date (ms); each filter condition uses its own.
 * Composite data read: PageSize, IL (indexed), IL_ID ("ABC" or "HOURS"), ListFastScroll,
 * MultiSelect, HeaderScrollFilter (filter giving the scroll dates: dateId "/Date(ms)/", label),
 * CND (conditions, a JSON array of {"O":ordinal,"N":title,"V":[{"I":value,"N":label}],"S":options
 * SQL giving value, label}), ADVSEARCH, ShowIFP (floor plan button),
 * ListEventData (the detail layout a row click opens).
 * Indexed lists count rows per section with the composite's SectionSQL (rows of key, count) and
 * load sections with the filter SQL whose "[SW]" is replaced by SectionWhereSQL, in which @From
 * and @To stand for the section bounds as SQL strings (an open bound is '').
 */
public class TableView extends Composite implements INotify
{
	public int pageSize = 50;
	public boolean useIndexedList = false;
	public boolean allowScrollToSection = false;
	public String _indexed_list_id = "ABC";

	/**
	 * One date of the scroll header.
	 */
	public static class ScrollHeader
	{
		public String displayDate;
		public String dateId;
		public boolean isToday;
		public boolean isSelected;
	}

	private IDevTableView _devTable;

	// All rows of the last run and the part of them shown so far.
	private Vector _rows = new Vector();
	private int _pageStart = 0;
	private int _pageEnd = 0;

	private boolean _isInCall = false;

	private String _searchText = null;
	private int _searchFilter = -1;

	private Vector _scrollHeaders = new Vector();
	private int _selectedDate = 0;

	private FilterCondition[] _conditions = new FilterCondition[0];
	private Vector _conditionValues = new Vector();

	public TableView()
	{
		super();
	}

	public TableView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		TableView composite = new TableView();
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}

	/**
	 * Reloads the list for another instance (a pub/sub reload of this cell).
	 */
	@Override
	public void Load(Cookie cookie, int instanceId)
	{
		// The instance id is set first, because @Pm1 of the rerun filter is taken from it.
		setInstanceId(instanceId);
		Refresh(cookie);
	}

	/**
	 * Search text from the layout's Search composite (event 20): the list runs the search filter
	 * ("AltFilter2" of the Search, else its own) with the text as @Pm1. The cookie's context2 is
	 * the Search composite when pub/sub sends it.
	 */
	@Override
	public void Load2(Cookie cookie, String srchStr)
	{
		_searchText = srchStr;
		// Without a Search in the cookie, the list runs its own data source with srchStr as @Pm1.
		// With one, the Search's text and filter replace both.
		_searchFilter = -1;
		if (cookie != null && cookie.getContext2() instanceof Search)
		{
			Search search = (Search) cookie.getContext2();
			_searchText = search.getValue("-1");
			// A missing or non-numeric filter id gives -1, which keeps the list's own data source.
			_searchFilter = Utilities.IntegerFromString(search.getValue(Integer.toString(501)), -1);
		}
		Refresh(cookie);
	}

	@Override
	public void LoadCompData()
	{
		int eventId = _layout.getEventId();
		pageSize = getCDValue("PageSize", StoreMgr.getGlobalConfig(eventId).GetMCDefaultPageSize());
		useIndexedList = getCDValue("IL", false);
		_indexed_list_id = getCDValue("IL_ID", "ABC");
		// Scrolling to a section is on only for indexed lists keyed by HOURS.
		allowScrollToSection = useIndexedList && _indexed_list_id.equalsIgnoreCase("HOURS");
		loadConditions(getCDValue("CND", ""));
		// -1 means no scroll header; loadScrollHeaders then leaves the dates empty.
		loadScrollHeaders(getCDValue("HeaderScrollFilter", -1));
	}

	/**
	 * The composite data is read first, since the base Render draws the scroll header and the
	 * floor plan and filter buttons from it; the list goes below them.
	 */
	@Override
	public void Render(Vector contexts)
	{
		LoadCompData();
		super.Render(contexts);

		// The device composite exists only after super.Render. Until then _devTable is null, and
		// Refresh relies on that.
		_devTable = (IDevTableView) getDevComposite();
		_devTable.init(pageSize, _daoADTComposite.StyleJson, false, true, getCDValue("ListFastScroll", false),
				getCDValue("MultiSelect", false));
		_devTable.setHeaders(getHeaders());
		_devTable.RenderListViewAction();

		// The rows are requested before the list is marked complete, so
		// PubSubManager.loadComposites does not load it a second time.
		runFilter(false);
		setLoadCompleted();
	}

	/**
	 * Runs the filter again and shows the list from its first page.
	 */
	@Override
	public void Refresh(Cookie cookie)
	{
		// A list its layout did not render (condition false) has nothing to show.
		if (_devTable == null)
			return;
		runFilter(false);
	}

	/**
	 * Runs the filter again and updates the selected row in place.
	 */
	public void RunFilterForListRefresh()
	{
		runFilter(true);
	}

	public boolean getIsInCall()
	{
		return _isInCall;
	}

	private void runFilter(boolean rowRefresh)
	{
		if (useIndexedList)
		{
			// Indexed lists always use local SQL and reload all their sections; rowRefresh is not
			// used for them.
			_devTable.setSelection(0);
			loadSections();
			return;
		}

		DAOFilterRunInfo info = getRunInfo();
		// Filters not allowed offline go to the server, and the reply comes later in Notify.
		if (!Application.AllowOffline(Integer.toString(info.FilterId)))
		{
			_isInCall = true;
			try
			{
				// "ROW" or "LIST" rides in the cookie's context1, so Notify knows how to show the
				// reply.
				CommMgr.execute(false, new Cookie("EZREADER_RUN_FILTER", rowRefresh ? "ROW" : "LIST", null, _layout.getEventId()),
						"EZREADER_RUN_FILTER", this, new Object[] { info });
			}
			catch (Exception e)
			{
				// The flag is reset when sending fails, so getIsInCall does not stay true.
				_isInCall = false;
				RenvoliaException.InnerException(e);
			}
			return;
		}

		showResult(StoreMgr.FilterResultStore.GetResult(info, null, _layout.getEventId()), rowRefresh);
	}

	/**
	 * Reply of an online filter run.
	 */
	@Override
	public void Notify(ExecutionContext ec, Response rs)
	{
		// The flag is cleared first, for error replies too.
		_isInCall = false;
		if (rs.getError().getErrorCode() != 0)
		{
			setStatus(rs.getError().getErrorMsg(), 3);
			return;
		}
		showResult((DAOInstanceData) rs.getRetObject(), "ROW".equals(((Cookie) ec.getCookie()).getContext1()));
	}

	private void showResult(DAOInstanceData result, boolean rowRefresh)
	{
		// _rows is replaced in both cases. A row refresh leaves the page bounds as they were and
		// hands the device every row.
		_rows = getRows(result);
		if (rowRefresh)
		{
			_devTable.refreshListItemData(_rows, null);
			return;
		}

		_devTable.resetData();
		if (_scrollHeaders.size() > 0)
			_devTable.setCurrentAgendaDate(((ScrollHeader) _scrollHeaders.elementAt(_selectedDate)).dateId);
		showRows(0);
	}

	/**
	 * Shows the page of rows starting at start ("N" adds the next page to a growing list).
	 */
	private void showRows(int start)
	{
		// With pageSize 50 and 120 rows, showRows(100) shows rows 100 to 119 and reports a
		// previous page but no next one.
		int end = Math.min(start + pageSize, _rows.size());
		// The page is a copy, not a view onto _rows.
		Vector page = new Vector(_rows.subList(start, end));
		_pageStart = start;
		_pageEnd = end;
		_devTable.show(page, null);
		_devTable.setPageInfo(start > 0, end < _rows.size());
	}

	/**
	 * "N" shows the next page, "P" the previous one.
	 */
	public void onPage(String tag)
	{
		if ("N".equals(tag))
		{
			// Next appends a page without resetting the device list.
			if (_pageEnd < _rows.size())
				showRows(_pageEnd);
		}
		else if ("P".equals(tag))
		{
			if (_pageStart > 0)
			{
				// Previous clears the list and shows the page before _pageStart; from _pageStart
				// 100 with pageSize 50, rows 50 to 99.
				_devTable.resetData();
				showRows(Math.max(0, _pageStart - pageSize));
			}
		}
	}

	/**
	 * Indexed list: counts the rows per section, then loads the first window of sections.
	 */
	private void loadSections()
	{
		DAOFilterRunInfo info = getRunInfo();
		Hashtable counts = new Hashtable();
		// With "[SW]" removed, the counts cover every row of the filter, not one window.
		String countSql = Utilities.replace(_daoADTComposite.SectionSQL, "[SW]", "");
		DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL(countSql, getParams(info), _layout.getEventId());
		if (result != null && result.RecordList != null)
		{
			for (int i = 0; i < result.RecordList.size(); i++)
			{
				String key = Utilities.getValuefromInstanceData(result, i, 0, "");
				int count = Utilities.IntegerFromString(Utilities.getValuefromInstanceData(result, i, 1, "0"), 0);
				Integer sum = (Integer) counts.get(key);
				// Repeated keys add up: rows ("A",3) and ("A",2) give A = 5.
				counts.put(key, Integer.valueOf((sum == null) ? count : sum.intValue() + count));
			}
		}

		_devTable.resetData();
		_devTable.setSectionCount(counts);
		String to = _devTable.getSectionForNextPage();
		// An HOURS list starts from an open bound. Any other index starts from "'#'", already
		// quoted, up to the section the device asks for next.
		onSectionPage(_indexed_list_id.equalsIgnoreCase("HOURS") ? "" : "'#'", to, false);
	}

	/**
	 * Loads the rows of the sections from (included) to (excluded); with refreshRow they update
	 * the selected row in place instead of being added.
	 */
	public void onSectionPage(String from, String to, boolean refreshRow)
	{
		DAOFilterRunInfo info = getRunInfo();
		// Both bounds become SQL strings before they replace @From and @To.
		String where = Utilities.replace(_daoADTComposite.SectionWhereSQL, "@From", sqlString(from));
		where = Utilities.replace(where, "@To", sqlString(to));
		// The section condition goes into the filter's own local SQL at "[SW]".
		String sql = Utilities.replace(Application.getTheOfflineHelper().getLocalSQL(info.FilterId), "[SW]", where);
		Vector rows = getRows(StoreMgr.FilterResultStore.GetResult(info, sql, _layout.getEventId()));

		// The device list reads the section range from the cookie's second element.
		Vector cookie = new Vector();
		cookie.addElement(Integer.toString(info.FilterId));
		cookie.addElement(from + "," + to);
		if (refreshRow)
			_devTable.refreshListItemData(rows, cookie);
		else
			_devTable.show(rows, cookie);
	}

	private static String sqlString(String bound)
	{
		// "B" becomes "'B'", "" becomes "''", and "'#'" stays as it is.
		if (bound.startsWith("'"))
			return bound;
		return "'" + bound + "'";
	}

	private DAOFilterRunInfo getRunInfo()
	{
		DAOFilterRunInfo info = new DAOFilterRunInfo();
		// The Search's filter is used only while there is search text and a positive filter id.
		info.FilterId = (_searchText != null && _searchFilter > 0) ? _searchFilter : getDataSourceId();

		Vector values = new Vector();
		setConditionValue(values, 1, (_searchText != null) ? _searchText : Integer.toString(getInstanceId()));
		if (_scrollHeaders.size() > 0)
			setConditionValue(values, 2, Utilities.jsonStringToDateTicks(((ScrollHeader) _scrollHeaders.elementAt(_selectedDate)).dateId));
		for (int i = 0; i < _conditionValues.size(); i++)
		{
			DAOFilterConditionValue value = (DAOFilterConditionValue) _conditionValues.elementAt(i);
			// A condition with ordinal 1 or 2 overwrites the search text or instance id, or the
			// date, set above.
			setConditionValue(values, value.Ordinal, value.Value);
		}
		info.ConditionValues = values;
		return info;
	}

	/**
	 * values holds one entry per ordinal from 1 on; missing ones are added empty.
	 */
	private static void setConditionValue(Vector values, int ordinal, String value)
	{
		// Setting ordinal 4 on an empty vector adds entries 1 to 4, with 1 to 3 left "". The
		// ordinal must be 1 or more.
		while (values.size() < ordinal)
		{
			DAOFilterConditionValue empty = new DAOFilterConditionValue();
			empty.Ordinal = values.size() + 1;
			empty.Value = "";
			values.addElement(empty);
		}
		((DAOFilterConditionValue) values.elementAt(ordinal - 1)).Value = value;
	}

	private static String[] getParams(DAOFilterRunInfo info)
	{
		String[] params = new String[info.ConditionValues.size()];
		// Index i holds the value of @Pm(i+1).
		for (int i = 0; i < params.length; i++)
			params[i] = ((DAOFilterConditionValue) info.ConditionValues.elementAt(i)).Value;
		return params;
	}

	/**
	 * One FieldValue[] per row: the group fields in column order, then the record id (column 0)
	 * as "-1". SQL nulls become "".
	 */
	private Vector getRows(DAOInstanceData result)
	{
		Vector rows = new Vector();
		if (result == null || result.RecordList == null)
			return rows;

		DAOADTGroup group = (DAOADTGroup) _daoADTComposite.Meta;
		int fieldCount = (group == null) ? 0 : group.Fields.length;
		for (int r = 0; r < result.RecordList.size(); r++)
		{
			DAOInstanceData record = (DAOInstanceData) result.RecordList.elementAt(r);
			Vector columns = (record.DataList == null) ? new Vector() : record.DataList;
			// Three group fields give four values per row; the last, "-1", repeats column 0.
			FieldValue[] row = new FieldValue[fieldCount + 1];
			for (int i = 0; i < fieldCount; i++)
				row[i] = fieldValue(group.Fields[i].getUId(), columnValue(columns, i));
			row[fieldCount] = fieldValue("-1", columnValue(columns, 0));
			rows.addElement(row);
		}
		return rows;
	}

	private static String columnValue(Vector columns, int index)
	{
		// A short record is padded with "".
		if (index >= columns.size())
			return "";
		String value = ((DAOPropertyData) columns.elementAt(index)).Value;
		return (value == null) ? "" : value;
	}

	private static FieldValue fieldValue(String id, String value)
	{
		FieldValue fieldValue = new FieldValue();
		fieldValue.Id = id;
		fieldValue.Value = value;
		return fieldValue;
	}

	/**
	 * One header per group field: its UId, label and type, with the options of an enumerated field.
	 */
	private FieldInfo[] getHeaders()
	{
		DAOADTGroup group = (DAOADTGroup) _daoADTComposite.Meta;
		int count = (group == null) ? 0 : group.Fields.length;
		FieldInfo[] headers = new FieldInfo[count];
		for (int i = 0; i < count; i++)
		{
			DAOADTGroupProperty field = group.Fields[i];
			headers[i] = new FieldInfo(field.getUId(), field.Name, field.Type, getEnumOptions(group, field.ConstraintId));
		}
		return headers;
	}

	private static EnumOption[] getEnumOptions(DAOADTGroup group, int constraintId)
	{
		// The first constraint with this id and enums gives the options; fields without one get
		// null.
		for (int i = 0; i < group.Constraints.length; i++)
		{
			DAOConstraint constraint = group.Constraints[i];
			if (constraint.Id != constraintId || constraint.Enums == null)
				continue;
			EnumOption[] options = new EnumOption[constraint.Enums.length];
			for (int k = 0; k < options.length; k++)
				options[k] = new EnumOption(constraint.Enums[k].Value, constraint.Enums[k].Text);
			return options;
		}
		return null;
	}

	/**
	 * Row click (-6) raises layout event 2 with the row's record id as the context of the key
	 * field's property id and as the instance contexts (instance id, object type), so the detail
	 * layout (ListEventData, or the pub/sub target) selects that row. Any other action is the base
	 * composite's.
	 */
	@Override
	public void notifyAction(String actionId)
	{
		if (!actionId.equals(Integer.toString(Constants.PredefAction.Open)))
		{
			super.notifyAction(actionId);
			return;
		}

		String recordId = _devTable.getValue("-1");
		// With no selected row, nothing is raised.
		if (recordId == null)
			return;
		DAOADTGroup group = (DAOADTGroup) _daoADTComposite.Meta;
		// A group without fields gives key property id -1.
		int keyPropId = (group != null && group.Fields.length > 0) ? group.Fields[0].Id : -1;
		String detailLayout = getCDValue("ListEventData", "");

		Vector contexts = getInstanceContexts(Utilities.IntegerFromString(recordId, 0));
		// The row context goes first: PubSubManager.selectEvent reads the first context, and
		// getData returns the first match.
		contexts.insertElementAt(PubSubManager.createLayoutContext(_layoutCell.getLSCell().Ordinal, keyPropId, recordId, -1, detailLayout, Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_ROWCLICK), 0);
		_layoutCell.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_ROWCLICK, contexts, "-1", detailLayout, "");
	}

	public void setSelection(int position)
	{
		_devTable.setSelection(position);
	}

	public void setSelectedRowIndex(int rowIndex)
	{
		_devTable.setSelectedRowIndex(rowIndex);
	}

	public void setSelectedListItem(android.view.View listItem)
	{
		_devTable.setSelectedListItem(listItem);
	}

	public void refreshListRow()
	{
		_devTable.refreshListRow();
	}

	public boolean showFloorPlan()
	{
		return getCDValue("ShowIFP", false);
	}

	public boolean showConditions()
	{
		return _conditions.length > 0;
	}

	public boolean showAdvancedSearch()
	{
		return getCDValue("ADVSEARCH", false);
	}

	/**
	 * Free search text as a LIKE pattern: words joined by "%", "%...%" around them, or only a
	 * trailing "%" for instant (as-you-type) search; exact gives the trimmed text unchanged.
	 */
	public static String getSearchPhrase(String text, boolean exact, boolean instant)
	{
		String phrase = text.trim();
		if (exact)
			return phrase;
		// "  red  car " gives "%red%car%", or "red%car%" for instant search.
		phrase = phrase.replaceAll("\\s+", "%");
		return instant ? phrase + "%" : "%" + phrase + "%";
	}

	// ---------------------------------------------------------------- scroll header (dates)

	/**
	 * The dates come from the filter's rows (dateId "/Date(ms)/", label); today, when listed, is
	 * selected first.
	 */
	private void loadScrollHeaders(int filterId)
	{
		_scrollHeaders = new Vector();
		_selectedDate = 0;
		if (filterId <= 0)
			return;

		DAOInstanceData result = null;
		try
		{
			result = FilterRequestLocal.RunFilter(filterId, new Vector(), _layout.getEventId());
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		if (result == null || result.RecordList == null)
			return;

		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat labelFormat = new SimpleDateFormat("EEE, MMM d");
		// Both formats use UTC, so the today test and the label fall on the same day as the ms
		// value.
		dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		labelFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String today = dayFormat.format(new Date());
		for (int i = 0; i < result.RecordList.size(); i++)
		{
			ScrollHeader header = new ScrollHeader();
			header.dateId = Utilities.getValuefromInstanceData(result, i, 0, "");
			// A dateId whose ticks are not a number throws NumberFormatException, and nothing here
			// catches it.
			Date date = new Date(Long.parseLong(Utilities.jsonStringToDateTicks(header.dateId)));
			// Column 1 is the label. Without one, the date is formatted as "EEE, MMM d".
			header.displayDate = Utilities.getValuefromInstanceData(result, i, 1, labelFormat.format(date));
			header.isToday = dayFormat.format(date).equals(today);
			// When several rows fall on today, the last of them is selected.
			if (header.isToday)
				_selectedDate = i;
			_scrollHeaders.addElement(header);
		}
		if (_scrollHeaders.size() > 0)
			((ScrollHeader) _scrollHeaders.elementAt(_selectedDate)).isSelected = true;
	}

	public Vector getscrollHeaderVector()
	{
		return _scrollHeaders;
	}

	public int getSelectedDateIndex()
	{
		return _selectedDate;
	}

	/**
	 * The label of the selected date ("" without dates).
	 */
	public String getscrollHeaderVectorData()
	{
		if (_scrollHeaders.size() == 0)
			return "";
		return ((ScrollHeader) _scrollHeaders.elementAt(_selectedDate)).displayDate;
	}

	/**
	 * Selects the date at newIndex; false when it is already selected or out of range.
	 */
	public boolean shouldDoPrevNextOfDate(int newIndex)
	{
		// Selecting a date does not rerun the filter.
		if (newIndex < 0 || newIndex >= _scrollHeaders.size() || newIndex == _selectedDate)
			return false;
		selectDate(newIndex);
		return true;
	}

	/**
	 * Moves the selection by delta (+1 next, -1 previous) within the dates and returns the label
	 * of the selected date.
	 */
	public String doPrevNextOfDate(int delta)
	{
		// A step past either end leaves the selection as it is and returns the current label.
		shouldDoPrevNextOfDate(_selectedDate + delta);
		return getscrollHeaderVectorData();
	}

	private void selectDate(int index)
	{
		((ScrollHeader) _scrollHeaders.elementAt(_selectedDate)).isSelected = false;
		_selectedDate = index;
		((ScrollHeader) _scrollHeaders.elementAt(_selectedDate)).isSelected = true;
	}

	// ---------------------------------------------------------------- filter conditions

	private void loadConditions(String json)
	{
		// Reset first, so a blank CND leaves no conditions and no values.
		_conditions = new FilterCondition[0];
		_conditionValues = new Vector();
		if (json == null || json.trim().length() == 0)
			return;

		try
		{
			JSONArray array = new JSONArray(json);
			_conditions = new FilterCondition[array.length()];
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject node = array.getJSONObject(i);
				FilterCondition condition = new FilterCondition();
				// A missing "O" gives ordinal 0.
				condition.Ordinal = node.optInt("O");
				condition.Name = node.optString("N");
				condition.OptionSql = node.optString("S");
				JSONArray options = node.optJSONArray("V");
				int count = (options == null) ? 0 : options.length();
				condition.OptionValues = new String[count];
				condition.OptionLabels = new String[count];
				for (int k = 0; k < count; k++)
				{
					condition.OptionValues[k] = options.getJSONObject(k).optString("I");
					condition.OptionLabels[k] = options.getJSONObject(k).optString("N");
				}
				_conditions[i] = condition;

				DAOFilterConditionValue value = new DAOFilterConditionValue();
				value.Ordinal = condition.Ordinal;
				value.Value = "";
				// Each condition starts at "", meaning any.
				_conditionValues.addElement(value);
			}
		}
		catch (JSONException e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	public FilterCondition[] getFilterConditionInfo()
	{
		return _conditions;
	}

	/**
	 * The chosen value of each condition (DAOFilterConditionValue: Ordinal, Value; "" = any).
	 */
	public Vector getConditionValues()
	{
		return _conditionValues;
	}

	/**
	 * Reads the options of the conditions that take them from SQL (value, label per row) again.
	 */
	public void updateDynamicOptions()
	{
		for (int i = 0; i < _conditions.length; i++)
		{
			FilterCondition condition = _conditions[i];
			if (condition.OptionSql == null || condition.OptionSql.length() == 0)
				continue;
			// Option SQL runs without parameters.
			DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL(condition.OptionSql, null, _layout.getEventId());
			int count = (result == null || result.RecordList == null) ? 0 : result.RecordList.size();
			condition.OptionValues = new String[count];
			condition.OptionLabels = new String[count];
			for (int k = 0; k < count; k++)
			{
				condition.OptionValues[k] = Utilities.getValuefromInstanceData(result, k, 0, "");
				condition.OptionLabels[k] = Utilities.getValuefromInstanceData(result, k, 1, "");
			}
		}
	}

	/**
	 * The user chose condition values: DAOFilterConditionValue as getConditionValues gives them
	 * (filter popup), or the values as text in condition order (advanced search). The list is run
	 * again.
	 */
	public void filterConditionListSelectedConditionValues(Vector values)
	{
		Vector conditionValues = new Vector();
		for (int i = 0; i < values.size(); i++)
		{
			if (values.elementAt(i) instanceof DAOFilterConditionValue)
			{
				conditionValues.addElement(values.elementAt(i));
				continue;
			}
			DAOFilterConditionValue value = new DAOFilterConditionValue();
			// Text values are matched to conditions by position, so they must come in condition
			// order and be no more than there are conditions.
			value.Ordinal = _conditions[i].Ordinal;
			value.Value = (String) values.elementAt(i);
			conditionValues.addElement(value);
		}
		_conditionValues = conditionValues;
		// A list its layout did not render is not rerun; the values are still kept.
		Refresh(null);
	}
}
