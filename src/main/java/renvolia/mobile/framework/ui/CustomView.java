package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.composite.IDevCustomView;
import renvolia.mobile.framework.serialization.DAOADTComposite;

import java.util.Vector;

/**
 * Custom view composite (type 25): a device component picked by the composite data "ComponentId"
 * (Constants.COMPONENT: 1 camera / QR scan, 2 settings). A scan raises the composite's actions
 * with the scanned data as the instance data (ADDCustomView.getInstanceData).
 */
public class CustomView extends Composite
{
	public CustomView()
	{
	}

	public CustomView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		CustomView composite = new CustomView();
		// The clone shares the composite definition but takes the new layout and cell.
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}

	public int GetComponentId()
	{
		// Gives 0 when the composite data has no ComponentId, which is neither of the known
		// components.
		return getCDValue("ComponentId", 0);
	}

	/**
	 * The device component draws (or starts) itself; no panel or actions are added here.
	 */
	@Override
	public void Render(Vector theContexts)
	{
		setContexts(theContexts);
		((IDevCustomView) getDevComposite()).showView(this);
		setLoadCompleted();
	}
}
