package renvolia.mobile.framework.common;

/**
 * One condition a list can be filtered by (from the composite's "CND" data): the condition value
 * it sets (Ordinal, 1-based, the filter's @Pm<Ordinal>), its title and its options, given either
 * as fixed labels and values or as local SQL whose rows are (value, label).
 */
public class FilterCondition
{
	public int Ordinal;

	public String Name;

	public String OptionSql;

	public String[] OptionLabels;

	public String[] OptionValues;
}
