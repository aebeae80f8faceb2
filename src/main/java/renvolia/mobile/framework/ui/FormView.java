package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

/**
 * Form composite (type 2; also the base of Login and PasswordView): one control per field of its
 * group (DAOADTGroup Meta), drawn by the device form (IDevFormView). The record comes from the
 * composite's DataSource filter with the instance id as @Pm1; the query gives one column per group
 * field, in field order. A save action (DAOAction Type 3) validates the mandatory fields and runs
 * the action's filter (Params) with the instance id and the field values as @Pm1..n, which stores
 * the row locally for forward sync; VersionMgr.DoForwardSync then uploads it.
 */
public class FormView extends Composite
{
	protected DAOADTGroup _group;
	protected IDevFormView _devFormView;
	/** The record shown: the field values keyed by field Id (null before a record is loaded). */
	DAOInstanceData _formData;

	public FormView()
	{
	}

	public FormView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		FormView composite = new FormView();
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}

	/**
	 * Builds the controls, shows the record, then adds the panel and the actions (whose conditions
	 * read the record).
	 */
	@Override
	public void Render(Vector theContexts)
	{
		setContexts(theContexts);
		_group = (DAOADTGroup) _daoADTComposite.Meta;
		_devFormView = (IDevFormView) getDevComposite();

		_devFormView.init(true, 1, false, getCDValue(Constants.CompositeData.CD_NEVER_DIRTY, false));
		_devFormView.createHeaderText();
		_devFormView.createTimeZoneHeader();
		// Controls must exist before loadInstanceData sets their values. The record must be loaded
		// before the action panel is built, because action conditions read _formData through
		// getConditionData.
		createControls();
		loadInstanceData();
		createActionPanel();

		super.Render(theContexts);
		// The form starts clean after the record is shown, so loaded values do not count as user
		// edits.
		setDirty(false);
		setLoadCompleted();
	}

	private void createControls()
	{
		if (_group == null)
			return;

		for (int i = 0; i < _group.Fields.length; i++)
		{
			DAOADTGroupProperty field = _group.Fields[i];
			DAOConstraint constraint = getConstraint(field);
			String label = Application.getTheEL(_layout.getEventId()).GetCompositeString(field.Name);
			// Text fields are limited to the PT_TEXT size; every other type is limited to 255.
			int maxLength = (field.Type == Constants.PropertyType.PT_TEXT) ? Constants.PropertySize.PT_TEXT : 255;

			// Editable means ReadOnly == 0. Mandatory and Visible count only when they are exactly
			// 1.
			_devFormView.createControl(field.getUId(), field.Type, label, field.Mandatory == 1, field.ReadOnly == 0,
					field.Visible == 1, maxLength, getOptions(constraint), getRange(constraint), getDimensions(constraint),
					false, null, null);
		}
	}

	private DAOConstraint getConstraint(DAOADTGroupProperty field)
	{
		// ConstraintId 0 means no constraint. An Id with no matching constraint also gives null.
		if (field.ConstraintId == 0 || _group.Constraints == null)
			return null;
		for (int i = 0; i < _group.Constraints.length; i++)
		{
			if (_group.Constraints[i].Id == field.ConstraintId)
				return _group.Constraints[i];
		}
		return null;
	}

	private static EnumOption[] getOptions(DAOConstraint constraint)
	{
		if (constraint == null || constraint.Enums == null)
			return null;
		EnumOption[] options = new EnumOption[constraint.Enums.length];
		for (int i = 0; i < options.length; i++)
			options[i] = new EnumOption(constraint.Enums[i].Value, constraint.Enums[i].Text);
		return options;
	}

	private static IntRange getRange(DAOConstraint constraint)
	{
		if (constraint == null || constraint.Ranges == null || constraint.Ranges.length == 0)
			return null;
		// Only the first range is used; any further ranges are ignored.
		return new IntRange(constraint.Ranges[0].Min, constraint.Ranges[0].Max);
	}

	private static int[] getDimensions(DAOConstraint constraint)
	{
		if (constraint == null || constraint.Dimensions == null || constraint.Dimensions.length == 0)
			return null;
		// Only the first dimension is used, as {width, height}.
		return new int[] { constraint.Dimensions[0].Width, constraint.Dimensions[0].Height };
	}

	@Override
	public Object getImageDimension(int propId)
	{
		if (_group != null)
		{
			for (int i = 0; i < _group.Fields.length; i++)
			{
				if (_group.Fields[i].Id == propId)
					return getDimensions(getConstraint(_group.Fields[i]));
			}
		}
		return null;
	}

	/**
	 * Reads the record of the instance through the DataSource filter and shows it. A composite
	 * without SQL (a login, a new record) has nothing to read.
	 */
	void loadInstanceData()
	{
		// Clearing first means a failed or empty read leaves no stale record for the action
		// conditions.
		_formData = null;
		if (_group == null || Application.getTheOfflineHelper().getLocalSQL(getDataSourceId()) == null)
			return;

		DAOInstanceData result = null;
		try
		{
			Vector params = new Vector();
			params.addElement(Integer.toString(getInstanceId()));
			result = FilterRequestLocal.RunFilter(getDataSourceId(), params, _layout.getEventId());
		}
		catch (Exception e)
		{
			// A failed query is reported and then handled like an empty result, so no record is
			// shown.
			RenvoliaException.InnerException(e);
		}
		if (result == null || result.RecordList == null || result.RecordList.size() == 0)
			return;

		DAOInstanceData row = (DAOInstanceData) result.RecordList.elementAt(0);
		_formData = new DAOInstanceData();
		_formData.InstanceId = getInstanceId();
		_formData.ObjectType = getObjectType();
		_formData.DataList = new Vector();
		for (int i = 0; i < _group.Fields.length; i++)
		{
			DAOADTGroupProperty field = _group.Fields[i];
			String value = null;
			// Columns are matched to fields by position. If the row is shorter than the field
			// list, the remaining fields get null.
			if (row.DataList != null && i < row.DataList.size())
				value = ((DAOPropertyData) row.DataList.elementAt(i)).Value;
			_formData.DataList.addElement(new DAOPropertyData(field.Id, field.Path, value));
			showValue(field, value);
		}
	}

	private void showValue(DAOADTGroupProperty field, String value)
	{
		final String uid = field.getUId();
		if (field.Type == Constants.PropertyType.PT_INLINEATTACHMENTURL || field.Type == Constants.PropertyType.PT_ICONATTACHMENTURL)
		{
			// Image fields show the picture their value names.
			final int[] dimensions = getDimensions(getConstraint(field));
			if (value == null || value.length() == 0)
				return;
			// The image arrives later through Notify. An error or missing data leaves the control
			// unchanged.
			ImageMgr.getImage(new Cookie("GET_IMAGE", uid, null, _layout.getEventId()), value, new INotify()
			{
				@Override
				public void Notify(ExecutionContext ec, Response rs)
				{
					if (rs.getError().getErrorCode() != 0 || rs.getRetObject() == null)
						return;
					byte[] image = (byte[]) rs.getRetObject();
					// With a dimension constraint, the image is set at those dimensions; otherwise
					// it is set as is.
					if (dimensions != null)
						_devFormView.setValue(uid, image, dimensions, true);
					else
						_devFormView.setValue(uid, image);
				}
			});
			return;
		}
		_devFormView.setValue(uid, value);
	}

	@Override
	DAOInstanceData getConditionData()
	{
		return _formData;
	}

	@Override
	public void Load(Cookie cookie, int instanceId)
	{
		setInstanceId(instanceId);
		reload();
	}

	@Override
	public void Refresh(Cookie cookie)
	{
		reload();
	}

	/**
	 * Shows the record again and redraws the actions, whose conditions may have changed.
	 */
	private void reload()
	{
		loadInstanceData();
		// Actions at the top and bottom are removed before renderActions adds them again, so they
		// are not doubled.
		_devComposite.removeAction(-1, Constants.ActionDisplayLocation.Top);
		_devComposite.removeAction(-1, Constants.ActionDisplayLocation.Bottom);
		renderActions();
		setDirty(false);
	}

	@Override
	public void New()
	{
		// Instance id 0 marks a new record. With _formData cleared, action conditions see no
		// record.
		setInstanceId(0);
		_formData = null;
		if (_group == null)
			return;
		for (int i = 0; i < _group.Fields.length; i++)
			_devFormView.setValue(_group.Fields[i].getUId(), (String) null);
	}

	/**
	 * Every visible, editable mandatory field needs a value and an e-mail field a valid address;
	 * the first failure is shown and gives false.
	 */
	protected boolean validateMandatoryFields()
	{
		if (_group != null)
		{
			for (int i = 0; i < _group.Fields.length; i++)
			{
				DAOADTGroupProperty field = _group.Fields[i];
				// Hidden or read-only fields are skipped, so they are never checked, even when
				// mandatory.
				if (field.Visible != 1 || field.ReadOnly != 0)
					continue;

				String value = _devFormView.getValue(field.getUId());
				String label = Application.getTheEL(_layout.getEventId()).GetCompositeString(field.Name);
				// A value that is only whitespace counts as empty.
				if (field.Mandatory == 1 && (value == null || value.trim().length() == 0))
				{
					setStatus("Please enter " + label + ".", 2);
					return false;
				}
				if (field.Type == Constants.PropertyType.PT_EMAIL && value != null && value.trim().length() > 0 && !_devFormView.validateEmail(value.trim()))
				{
					setStatus("Please enter a valid e-mail address for " + label + ".", 2);
					return false;
				}
			}
		}
		// This is reached only when every group field passed; the device form's own check then
		// decides the result.
		return _devFormView.validateFields();
	}

	/**
	 * The form's values, one DAOPropertyData (field Id, Path, value) per group field in field
	 * order; for saving, dates are formatted for the store.
	 */
	@Override
	protected DAOInstanceData getInstanceData(boolean forSave)
	{
		DAOInstanceData data = new DAOInstanceData();
		data.InstanceId = getInstanceId();
		data.ObjectType = getObjectType();
		data.DataList = new Vector();
		if (_group == null)
			return data;

		for (int i = 0; i < _group.Fields.length; i++)
		{
			DAOADTGroupProperty field = _group.Fields[i];
			String uid = field.getUId();
			String value;
			// Date, time and datetime values are formatted for the store only when saving;
			// otherwise the displayed value is used.
			if (forSave && (field.Type == Constants.PropertyType.PT_DATETIME || field.Type == Constants.PropertyType.PT_DATE || field.Type == Constants.PropertyType.PT_TIME))
				value = _devFormView.getFormattedDateValueForSave(uid);
			else
				value = _devFormView.getValue(uid);
			// Field order is kept because the save filter takes the values as @Pm2..n after the
			// instance id.
			data.DataList.addElement(new DAOPropertyData(field.Id, field.Path, value));
		}
		return data;
	}

	@Override
	void save(DAOAction action) throws Exception
	{
		if (!validateMandatoryFields())
			return;
		// afterSave runs only when runFilterAction returns true. A failed validation returns
		// before the action runs.
		if (runFilterAction(action, getInstanceData(true)))
			afterSave(action);
	}
}
