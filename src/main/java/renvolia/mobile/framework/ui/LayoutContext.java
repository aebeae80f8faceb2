package renvolia.mobile.framework.ui;

/**
 * One navigation context handed to a layout when it is loaded: a property id and its value (for
 * example the instance id of the row that was tapped), plus where the event came from. Instances
 * come from PubSubManager.createLayoutContext; _value is always a String.
 */
public class LayoutContext
{
	int _sourceOrdinal;
	int _contextPropId;
	Object _value;
	int _targetOrdinal;
	String _scope;
	int _eventType;

	LayoutContext(int sourceOrdinal, int contextPropId, String value, int targetOrdinal, String scope, int eventType)
	{
		_sourceOrdinal = sourceOrdinal;
		_contextPropId = contextPropId;
		// The constructor takes a String, so _value is always a String or null, and readers cast
		// it back.
		_value = value;
		_targetOrdinal = targetOrdinal;
		_scope = scope;
		_eventType = eventType;
	}
}
