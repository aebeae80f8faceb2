package renvolia.mobile.framework.common;

/**
 * The allowed range of a numeric field, bounds included.
 */
public class IntRange
{
	/**
	 * Both bounds count: Min 1, Max 5 accepts 1 and 5.
	 */
	public int Min;

	public int Max;

	public IntRange(int min, int max)
	{
		Min = min;
		Max = max;
	}
}
