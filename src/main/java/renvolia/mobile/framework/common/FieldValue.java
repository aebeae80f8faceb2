package renvolia.mobile.framework.common;

/**
 * One cell of a list row: the field id (a property id as text; "-1" is the record id) and its
 * value. Also used for a context action (Id = action id, Value = label).
 */
public class FieldValue
{
	public String Id;

	public String Value;

	/**
	 * Leaves Id and Value null until they are assigned.
	 */
	public FieldValue()
	{
	}

	public FieldValue(String id, String value)
	{
		Id = id;
		Value = value;
	}
}
