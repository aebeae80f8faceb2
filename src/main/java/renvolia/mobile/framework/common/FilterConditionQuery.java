package renvolia.mobile.framework.common;

/**
 * An optional clause of a filter's SQL: the tag "[Q=<Id>]" is replaced by sql when one of the
 * condition values with the ordinals in pmList (1-based) is set, and dropped otherwise.
 */
public class FilterConditionQuery
{
	public String Id;

	public int[] pmList;

	public String sql;
}
