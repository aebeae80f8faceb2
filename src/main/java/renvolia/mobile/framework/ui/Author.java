package renvolia.mobile.framework.ui;

/**
 * A session author (speaker) that a poll question template is expanded for.
 */
public class Author
{
	/**
	 * Package-private, read directly by the poll classes of this package.
	 */
	int objectType;
	int instanceId;
	String name;

	public Author(int objectType, int instanceId, String name)
	{
		this.objectType = objectType;
		this.instanceId = instanceId;
		this.name = name;
	}
}
