/*
 * Holds one cell of a layout by tying its static-cell description to the composite object built
 * for it. Rendering and device creation are forwarded to the composite, and events go to the
 * owning layout tagged with this cell's ordinal. Clone rebuilds the cell around another layout.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOLayoutStaticCell;

import java.util.Vector;

public class LayoutCell
{
	/**
	 * The owning layout; Notify forwards events through it.
	 */
	Layout _layout;

	DAOLayoutStaticCell _daoLSCell;

	private int _compositeInstanceId;
	private Composite _composite;
	/**
	 * Instantiates a new layout cell.
	 *
	 * @param layout the layout
	 * @param daoCell the dao cell
	 * @param composite the composite
	 */
	public LayoutCell(Layout layout, DAOLayoutStaticCell daoCell, DAOADTComposite composite)
	{
		_layout = layout;
		_daoLSCell = daoCell;

		// With a null composite, _composite stays null and the instance id stays 0, so Render and
		// createDevComposite would then throw NullPointerException.
		if (composite == null)
			return;

		_compositeInstanceId = composite.Composite.Id;

		int compositeType = composite.Composite.CompositeType;
		// Types 10 and 9 are compared as raw numbers, and any type not listed falls back to a
		// Menu.
		if (Constants.CompositeType.FORMVIEW == compositeType)
		{
			_composite = new FormView(layout, this, composite);		
		}
		else if (Constants.CompositeType.MENU == compositeType)
		{
			_composite = new Menu(layout, this, composite);
		}
		else if (Constants.CompositeType.TABLEVIEW == compositeType)
		{
			_composite = new TableView(layout, this, composite);
		}
		else if (Constants.CompositeType.LOGIN == compositeType)
		{
			_composite = new Login(layout, this, composite);
		}
		else if (10 == compositeType) 
		{
			_composite = new PasswordView (layout, this, composite);
		}		
		else if (Constants.CompositeType.AD == compositeType) 
		{			
			_composite = new AdView(layout, this, composite);	
		}
		else if (9 == compositeType) 
		{
			_composite = new Search(layout, this, composite);		
		}
		else if (Constants.CompositeType.CUSTOM == composite.Composite.CompositeType)
		{
			_composite = new CustomView(layout, this, composite);
		}
		else if (Constants.CompositeType.POLL == compositeType)
		{
			_composite = new PollView(layout, this, composite);
		}
		else if (Constants.CompositeType.HTMLVIEW == compositeType)
		{
			_composite = new HTMLView(layout, this, composite);
		}
		else
		{
			_composite = new Menu(layout, this, composite);
		}
	}

	public LayoutCell()
	{
	}

	/**
	 * Gets the l s cell.
	 *
	 * @return the l s cell
	 */
	public DAOLayoutStaticCell getLSCell()
	{
		return _daoLSCell;
	}

	/**
	 * Gets the composite.
	 *
	 * @return the composite
	 */
	public Composite getComposite()
	{
		return _composite;
	}

	/**
	 * Creates the dev composite.
	 */
	public void createDevComposite(IDevContainer container)
	{
		_composite.createDevComposite(container);		
	}

	/**
	 * Returns a clone of the layoutcell. 
	 *
	 * @param layout the layout
	 * 
	 * @return a clone of the layoutcell
	 */
	public LayoutCell Clone(Layout layout)
	{
		// The static-cell description is shared, but the composite is cloned against the new
		// layout and cell so that it refers to them; a null composite stays null.
		LayoutCell clc = new LayoutCell();
		clc._compositeInstanceId = _compositeInstanceId;
		clc._daoLSCell = _daoLSCell;
		clc._layout = layout;
		if (_composite != null)
			clc._composite = _composite.Clone(layout, clc);
		return clc;
	}

	public void Render(Vector theContexts)
	{
		_composite.Render(theContexts);
	}

	void Notify(int eventType, String parentContext, String scope, String source)
	{
		Notify(eventType, null, parentContext, scope, source);
	}

	void Notify(int eventType, Vector theContexts, String parentContext, String scope, String source)
	{
		// Adds this cell's Ordinal so that listeners can tell which cell raised the event; the
		// shorter overload passes null contexts.
		_layout.Notify(eventType, _daoLSCell.Ordinal, theContexts, parentContext, scope, source);
	}
}
