package renvolia.mobile.framework.common;

/**
 * One choice of an enumerated field: its stored integer value and the text shown for it
 * (toString, so it can go straight into an ArrayAdapter).
 */
public class EnumOption
{
	private int _value;
	private String _text;

	public EnumOption(int value, String text)
	{
		_value = value;
		_text = text;
	}

	public int getValue()
	{
		return _value;
	}

	@Override
	public String toString()
	{
		// The adapter shows this text, so it must be the label and not the stored value.
		return _text;
	}
}
