package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.serialization.DAOADTComposite;

import java.util.Vector;

/**
 * Ad composite (type 18): the device side (ADDAdView) puts the current ad of the event's AdMgr
 * into the screen's ads strip.
 */
public class AdView extends Composite
{
	public AdView()
	{
	}

	public AdView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		// Only the metadata is shared. The device composite and contexts are set later by
		// createDevComposite and Render.
		AdView composite = new AdView();
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}

	@Override
	public void Render(Vector theContexts)
	{
		super.Render(theContexts);
		// Marked complete at once, so the loading pass after the layout is shown does not call
		// Load for ads.
		setLoadCompleted();
	}
}
