package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.serialization.DAOADTComposite;

import java.util.Vector;

/**
 * HTML composite (type 7): shows one piece of HTML in the device HTML view. The HTML is the first
 * column of the DataSource filter's first row (with the instance id as @Pm1) when the composite has
 * SQL, else its composite data "HTML".
 */
public class HTMLView extends Composite
{
	public HTMLView()
	{
	}

	public HTMLView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		HTMLView composite = new HTMLView();
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}

	@Override
	public void Render(Vector theContexts)
	{
		super.Render(theContexts);
		showHtml();
		setLoadCompleted();
	}

	@Override
	public void Load(Cookie cookie, int instanceId)
	{
		setInstanceId(instanceId);
		// The HTML is read again for the new instance id.
		showHtml();
	}

	@Override
	public void Refresh(Cookie cookie)
	{
		showHtml();
	}

	private void showHtml()
	{
		// The composite data HTML is used when the DataSource has no SQL, and it is kept if the
		// query throws.
		String html = getCDValue("HTML", "");
		if (Application.getTheOfflineHelper().getLocalSQL(getDataSourceId()) != null)
		{
			try
			{
				Vector params = new Vector();
				params.addElement(Integer.toString(getInstanceId()));
				// The instance id is passed as @Pm1. When a query result comes back, it replaces
				// the composite HTML.
				html = FilterRequestLocal.GetReturnValue(FilterRequestLocal.RunFilter(getDataSourceId(), params, _layout.getEventId()));
			}
			catch (Exception e)
			{
				RenvoliaException.InnerException(e);
			}
		}
		setValue("-1", html);
	}
}
