package renvolia.mobile.framework.ui;

import java.util.Vector;

/**
 * Receives the condition values the user picked in a filter condition list (advanced search or
 * header filter); implemented by the device composites.
 */
public interface FilterConditionListDelegate
{
	/**
	 * values holds the picked condition values, and selectedPos is the picked position.
	 */
	void filterConditionListSelectedConditionValues(Vector values, int selectedPos);
}
