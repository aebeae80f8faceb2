package renvolia.mobile.framework.common;

/**
 * A list column: field id, label, data type (5 = enumerated, 7/13/14 = dates) and, for an
 * enumerated field, its options.
 */
public class FieldInfo
{
	public String Id;

	public String Name;

	public int Type;

	private EnumOption[] _options;

	public FieldInfo(String id, String name, int type, EnumOption[] options)
	{
		Id = id;
		Name = name;
		Type = type;
		_options = options;
	}

	/**
	 * The label of the option whose value is the given number; the value itself when it is not a
	 * number or no option has it.
	 */
	public String getDisplayStringForEnum(String value)
	{
		if (value == null || _options == null)
			return value;
		int intValue;
		try
		{
			// Trimmed first, so a stored value such as " 3" still matches option 3.
			intValue = Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return value;
		}
		for (int i = 0; i < _options.length; i++)
		{
			// The first option with a matching value wins, so a later option with a duplicate
			// value is never shown.
			if (_options[i].getValue() == intValue)
				return _options[i].toString();
		}
		return value;
	}
}
