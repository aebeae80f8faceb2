package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.serialization.DAOADTComposite;

/**
 * Change or reset password form (composite type 10): a form whose device side is an ADDForm of
 * type 10; its action sends or saves the entered values like any form action.
 */
public class PasswordView extends FormView
{
	public PasswordView()
	{
	}

	public PasswordView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		// The copy shares the composite definition but none of the per-screen state, and is bound
		// to the new layout and cell.
		PasswordView composite = new PasswordView();
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}
}
