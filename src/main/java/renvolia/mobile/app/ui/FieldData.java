package renvolia.mobile.app.ui;

import android.view.View;

/**
 * One field of a composite (ADDComposite._fieldData): its type, its controls (label, field, the
 * row with its icon) and its value, read from the control when useUIField is set and from data
 * otherwise.
 */
public class FieldData {
	int type;
	View labelField;
	View field;
	View fieldWithIcon;
	String data;
	boolean useUIField;
	boolean editable;
	boolean isTitleField;
	String validationData;

	/**
	 * Keeps the given references unchecked. The fields are package-private, so code in this
	 * package reads and changes them directly.
	 */
	public FieldData(int type, View labelField, View field, View fieldWithIcon, String data,
			boolean useUIField, boolean editable, boolean isTitleField, String validationData) {
		this.type = type;
		this.labelField = labelField;
		this.field = field;
		this.fieldWithIcon = fieldWithIcon;
		this.data = data;
		this.useUIField = useUIField;
		this.editable = editable;
		this.isTitleField = isTitleField;
		this.validationData = validationData;
	}
}
