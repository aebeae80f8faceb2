/*
 * Builds Android row views for a list from a JSON style template and per-row field values, and
 * keeps the row's raw data items. The template's root "ND" object holds an array of nodes.
 * GetCustomLayout walks that array through getNodeField, which makes one view per node by its TP
 * type and recurses into groups. setAttributes then applies the node's keys to each view:
 * orientation, colours, fonts, padding, alignment, sizes and conditional "AT" entries. Text is
 * looked up by field id and formatted through the FieldInfo array from setFields, so setFields
 * should run before rows are built. Images load asynchronously through ImageMgr with this object
 * as the INotify callback, and loadImage matches each response to its view by the row counter
 * stored in the view's tag.
 */
package renvolia.mobile.app.ui.component;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDCircularView;
import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.app.ui.ADDList;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOConfProperty;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ADDListRow implements INotify {

	private Context ctx;
	/**
	 * Decoded once from the bundled resource when the row object is constructed.
	 */
	Bitmap placeholderBitmap;
	/**
	 * Field metadata that getName and FormatValue search by id; while it is null, names come back
	 * empty and values pass through unformatted.
	 */
	private FieldInfo[] fields;
	private LinearLayout customLayout;
	/**
	 * Raw row data appended by addRowData and addressed by index in get and delete.
	 */
	private Vector items;
	/**
	 * Kept in step with items by both delete methods; its size is reported by
	 * getEvaluatedExpsSize.
	 */
	private Vector evaluatedExps;
	ADDComposite devComposite;
	/**
	 * Template whose "ND" object is the row root; when it is null, rows fall back to the plain
	 * text of the first field value.
	 */
	JSONObject styleTemplate;
	boolean useAlternateColors = false;

	/**
	 * Replaced by every selection-mode GetCustomLayout call, so it refers to the checkbox built
	 * most recently.
	 */
	private CheckBox listCheck;

	/**
	 * State sets for ColorStateList, in the order selected, focused, pressed, then the empty
	 * default set. ADDStyleField.setColor and the DF subtitle case supply four colours in this
	 * same order.
	 */
	private int[][] states;
	/**
	 * 30 dp converted to pixels; subtracted from the display width so the content column leaves
	 * room for the checkbox.
	 */
	private int checkBoxWidth = 0;
	private boolean ShowBadgeInList_SL = false;
	private boolean showProgress = false;

	/**
	 * dev is read before anything else and must not be null. The badge and progress flags are
	 * taken from its settings and fixed for the lifetime of this row object.
	 */
	public ADDListRow(Context ctx, long screenid, JSONObject styleTemplate, boolean useAlternateColors, ADDComposite dev) {
		this.ctx = ctx;
		this.styleTemplate = styleTemplate;
		this.useAlternateColors = useAlternateColors;
		this.ShowBadgeInList_SL = dev.getCDBoolValue("ShowBadgeInList", false);
		this.showProgress = dev.getCDBoolValue("ShowProgress", false);
		states = new int[][] { { android.R.attr.state_selected }, { android.R.attr.state_focused }, { android.R.attr.state_pressed }, new int[] {} };
		placeholderBitmap = BitmapFactory.decodeResource(this.ctx.getResources(), ADDUtil.getResource("user1.jpg"));
		items = new Vector();
		evaluatedExps = new Vector();
		devComposite = dev;
		checkBoxWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
		// Runs last because it reads styleTemplate and the device info used above.
		initCustomLayout(ctx);
	}

	/**
	 * Builds a horizontal layout that only carries a precomputed height for GetCustomLayoutHeight.
	 * If calculateNodeHeight gives 100 px, the height becomes 100 plus the pixel value of 4 dp.
	 * When it gives 0 or less, the height stays WRAP_CONTENT.
	 */
	public void initCustomLayout(Context ctx) {
		customLayout = new LinearLayout(ctx);
		customLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		if (styleTemplate != null) {
			JSONObject styleNode = styleTemplate.optJSONObject("ND");
			int hx = calculateNodeHeight(styleNode);
			if (hx > 0)
				lp.height = hx + ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(4);
		}
		customLayout.setLayoutParams(lp);
	}

	/**
	 * Returns either the pixel height set by initCustomLayout or the negative WRAP_CONTENT
	 * constant when no height could be derived.
	 */
	public int GetCustomLayoutHeight() {
		return customLayout.getLayoutParams().height;
	}

	public void setFields(FieldInfo[] fields) {
		this.fields = fields;
	}

	/**
	 * Appends every element of data in order; duplicates are kept and earlier items are not
	 * cleared.
	 */
	public void addRowData(Vector data) {
		Enumeration enm = data.elements();
		while (enm.hasMoreElements()) {
			items.addElement(enm.nextElement());
		}
	}

	public Vector getRowData() {
		return items;
	}

	public int getSize() {
		return items.size();
	}
	
	public int getEvaluatedExpsSize() {
		return evaluatedExps.size();
	}

	/**
	 * A vertical group ("OR" missing or "V") sums its children's heights; any other orientation
	 * takes the tallest child. For children of 20, 30 and 25, vertical gives 75 and horizontal
	 * gives 30. A group without "ND" gives 0.
	 */
	private int calculateGroupHeight(JSONObject node) {
		boolean isV = node.optString2("OR", "V").equals("V");
		JSONArray groupNodes = node.optJSONArray("ND");
		int h = 0;
		if (groupNodes != null) {
			int grpchds = groupNodes.length();
			int mxh = 0;
			for (int index = 0; index < grpchds; index++) {
				JSONObject fn = groupNodes.optJSONObject(index);
				int fh = calculateNodeHeight(fn);
				if (isV)
					h += fh;
				else {
					if (fh > mxh)
						mxh = fh;
				}
			}
			if (!isV)
				h = mxh;
		}
		return h;
	}

	/**
	 * The base height depends on TP. A group uses its children. Text types give 14 when DF is 2 or
	 * 3, and FS overrides that. Images and drawables use HX, and other types give 0. Twice the PD
	 * padding in pixels is added, then the larger of HX and that sum is passed through
	 * getPxlFromDpi. For a text node with FS 18, no PD and HX 10, the result is the conversion of
	 * 18.
	 */
	private int calculateNodeHeight(JSONObject node) {
		int h = 0;
		int hx = (node.has("HX")) ? node.optInt("HX") : 0;
		int tp = node.optInt("TP");
		switch (tp) {
		case 1: // Group
			h = calculateGroupHeight(node);
			break;
		case 2: // field value
		case 3: // field name
		case 4: // literal text
			if (node.has("DF")) {
				int displayFormat = node.optInt("DF");
				switch (displayFormat) {
				case 2: // Action
				case 3: // SUBTITLE
					h = 14;
					break;
				}
			}
			if (node.has("FS")) {
				h = 14;
				// If FS cannot be read as an int, the 14 set just above remains.
				try {
					h = node.getInt("FS");
				} catch (Exception e) {
				}
			}
			break;
		case 5: // image
		case 6: // drawable
			if (node.has("HX")) {
				h = node.optInt("HX");
			}
			break;
		}
		// Padding counts once above and once below the content, hence the doubling.
		if (node.has("PD")) {
			int pxl = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt("PD"));
			h += pxl * 2;
		}
		return ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi((hx > h) ? hx : h);
	}

	/**
	 * Builds the row content into res, then wraps it with either a badge or the navigate arrow or
	 * action button, plus a download warning icon when progress display is on. The wrapper is
	 * returned in both branches.
	 */
	public LinearLayout GetCustomLayout(Context ctx, int rctr, FieldValue[] values) {
		LinearLayout res = new LinearLayout(ctx);
		// Clears the colour band state left by the previous row; getNodeField sets it again only
		// when the template has a colour band node.
		colorBandColor = 16777217;
		colorBandNode = null;
		String progressVal = null;
		// The value of the first field with this id is used as a key into the download status map.
		// progressVal stays null when the map is missing or has no entry, and
		// getViewForDownloadProgress then hides the icon.
		if (showProgress && values != null) {
			for (FieldValue f : values) {
				if (f.Id.equals("1200020102")) {
					String url = f.Value;
					progressVal = (Application.getTheDM().getUrlsStatusMap() != null) ? (String) Application.getTheDM().getUrlsStatusMap().get(url) : null;
					break;
				}
			}
		}

		if (styleTemplate != null) {
			try {
				JSONObject styleNode = styleTemplate.optJSONObject("ND");
				// The root gets the rounded list background unless its CL is "-1".
				drawNodeBackground(res, styleNode, true);
				JSONArray ndTemplate = styleNode.optJSONArray("ND");
				if (ndTemplate != null) {
					for (int i = 0; i < ndTemplate.length(); i++) {
						View field = getNodeField(ctx, rctr, ndTemplate.getJSONObject(i), values);
						if (field != null)
							res.addView(field);
					}
				}
				// The root node's own keys are applied after its children are added; any exception
				// in the template leaves res with whatever children were added before it.
				setAttributes(rctr, res, styleNode, false);

			} catch (Exception e) {
			}
		} else {
			// Without a template, the row shows the first value's raw text, or "" when values is
			// null or empty.
			String fieldValue = getText(values, 0);
			res.addView(new ADDStyleField(ctx, fieldValue));
		}
		LinearLayout layout = null;
		View downloadProg = null;
		// The warning icon sits in its own right-aligned layout, appended after the content in
		// either branch below.
		if (showProgress) {
			downloadProg = getViewForDownloadProgress(progressVal, ctx);
			layout = new LinearLayout(ctx);
			layout.addView(downloadProg);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			layout.setLayoutParams(params);
		}
		if (ShowBadgeInList_SL) {
			String AppointmentID = null;
			// The appointment id is the first value only when that value's id parses to this
			// number; otherwise it is "0". A non-numeric first id throws NumberFormatException out
			// of this method.
			if (values != null && values.length > 0 && Integer.parseInt(values[0].Id) == 2300101)
				AppointmentID = values[0].Value;
			else
				AppointmentID = "0";
			String badgeCount = ADDApp.getTheApp().getEventPNCount(AppointmentID);

			LinearLayout accessoryLayout = new LinearLayout(ctx);
			// Weights of 0.8 and 0.2 split the row width between the content and the badge column.
			res.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.8f));

			LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.2f);
			accessoryParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			accessoryLayout.setLayoutParams(accessoryParams);
			accessoryLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			TextView badgeTextView = new TextView(ctx);
			badgeTextView.setText(badgeCount);
			badgeTextView.setTextColor(Color.WHITE);
			badgeTextView.setMaxLines(1);

			ADDCircularView circularView = new ADDCircularView(ctx);
			circularView.setPaintColor(Color.argb(255, 160, 0, 0));
			circularView.setBackgroundColor(Color.TRANSPARENT);

			LinearLayout.LayoutParams circularLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			circularView.addView(badgeTextView);
			// The badge minimum of 45 is in raw pixels, not converted from dp.
			circularView.setMinimumHeight(45);
			circularView.setMinimumWidth(45);
			circularLayoutParams.setMargins(8, 0, 8, 0);
			circularLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			circularView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			circularView.setLayoutParams(circularLayoutParams);
			badgeTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			accessoryLayout.addView(circularView);
			LinearLayout wrapperLayout = new LinearLayout(ctx);
			wrapperLayout.addView(res);
			// With progress display on, the badge column is left out and the warning icon layout
			// takes its place.
			if (!showProgress) {
				wrapperLayout.addView(accessoryLayout);
			}
			if (layout != null) {
				wrapperLayout.addView(layout);
			}
			// The badge column is hidden when the count text is exactly "0".
			if (badgeCount.equals("0"))
				accessoryLayout.setVisibility(View.GONE);
			return wrapperLayout;

		} else {
			if (!ShowBadgeInList_SL) {
				LinearLayout accessoryLayout = new LinearLayout(ctx);
				// Weight 1 lets the content take the width left over by the square accessory
				// column.
				LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
				res.setLayoutParams(lp);

				// Reads the first child's params; a template that added no views is padded.
				if (res.getChildCount() == 0 || ((LayoutParams) res.getChildAt(0).getLayoutParams()).gravity != Gravity.LEFT) {
					res.setPadding(20, 15, 20, 15);
				} else {
					// For a left-aligned first child, the minimum height is the measured height
					// plus the pixel value of 20 dp.
					res.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					res.setMinimumHeight(res.getMeasuredHeight() + ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20));
				}
				// The accessory column is a square 70 dp on each side.
				int arrowXHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(70);
				LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(arrowXHeight, arrowXHeight);
				accessoryParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				accessoryLayout.setLayoutParams(accessoryParams);
				accessoryLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				// Both settings are parsed with Boolean.parseBoolean, so any value other than
				// "true", ignoring case, counts as false.
				boolean showNavigateImage = Boolean.parseBoolean(devComposite.getComposite().getCDValue("ListShowNavigateImg", "false"));
				boolean listAction = Boolean.parseBoolean(devComposite.getComposite().getCDValue("ListAction", "false"));
				// The arrow appears only when list actions are off; with actions on, the action
				// button takes the slot.
				if (showNavigateImage && !listAction) {
					ImageView arrowImage = new ImageView(ctx);
					arrowImage.setImageResource(ADDUtil.getResource("navigationnextitem.png"));
					arrowImage.setAdjustViewBounds(true);
					arrowImage.setMaxHeight(arrowXHeight);
					arrowImage.setMaxWidth(arrowXHeight);
					arrowImage.setMinimumHeight(arrowXHeight);
					arrowImage.setMinimumWidth(arrowXHeight);
					accessoryLayout.addView(arrowImage);
				}
				// The trailing action button is added only when the template has no TP 7 node with
				// VL "0", because such a node already renders an action view through getNodeField.
				// A null template throws inside the try, which leaves the flag false.
				if (listAction) {
					Boolean nodeActionNdTypeDefaultAction = false;
					try {
						JSONObject styleNode = styleTemplate.optJSONObject("ND");
						JSONArray ndTemplate = styleNode.optJSONArray("ND");
						nodeActionNdTypeDefaultAction = (ndTemplate != null) ? hasDefaultActionInNode(ndTemplate) : nodeActionNdTypeDefaultAction;
					} catch (Exception e) {
					}
					if (!nodeActionNdTypeDefaultAction) {
						View action = getActionView(ctx, rctr, null, values);
						if (action != null) {
							accessoryLayout.addView(action);
							accessoryLayout.setPadding(0, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(12), ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(12), 0);
						}
					}
				} else {
					// Without list actions, the content gets side margins of 10 dp in pixels plus
					// 10 more pixels, and 10 px above and below.
					int left = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10) + 10;
					lp.setMargins(left, 10, left, 10);
					res.setLayoutParams(lp);
				}

				LinearLayout wrapperLayout = new LinearLayout(ctx);
				wrapperLayout.addView(res);
				if (!showProgress) {
					// The accessory column and the wrapper's rounded background are added only
					// when the column has a child and progress display is off.
					if (accessoryLayout.getChildCount() > 0) {
						wrapperLayout.addView(accessoryLayout);
						drawNodeBackground(wrapperLayout, null, true);
					}
				}
				if (showNavigateImage && !listAction) {
					// The 70 px side padding here is in raw pixels.
					wrapperLayout.setPadding(70, 0, 70, 0);
				}
				if (layout != null)
					wrapperLayout.addView(layout);
				return wrapperLayout;
			}
		}
		return res;
	}
	
	/**
	 * Depth-first search for an action node (TP 7) with VL "0", through groups and the nodes after
	 * them.
	 */
	public Boolean hasDefaultActionInNode(JSONArray styleTemplate) throws JSONException  {
		if (styleTemplate != null) {
			for (int i = 0; i < styleTemplate.length(); i++) {
				// getJSONObject throws JSONException for an entry that is not an object, and the
				// exception propagates to the caller.
				JSONObject child = styleTemplate.getJSONObject(i);
				int ctp = child.optInt("TP");
				
				switch (ctp) {
				case 1:
					JSONArray ndTemplate = child.optJSONArray("ND");
					// A group with no "ND" array is skipped, and the loop continues with its later
					// siblings.
					if (ndTemplate != null && hasDefaultActionInNode(ndTemplate))
						return true;
					break;
				case 7:
					if (child.optString("VL").equals("0"))
						return true;
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Selection-mode row: a horizontal layout holding a vertical content column and a checkbox
	 * column. Unlike the other overload, it draws no background, badge, accessory or progress
	 * icon, and it does not reset the colour band state.
	 */
	public LinearLayout GetCustomLayout(Activity activity, int rctr, FieldValue[] values, boolean selected) {
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams mainLp = (LayoutParams) mainLayout.getLayoutParams();
		if (mainLp == null) {
			mainLp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mainLp.gravity = Gravity.NO_GRAVITY;
		}

		LinearLayout contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams clp = (LayoutParams) contentLayout.getLayoutParams();
		if (clp == null) {
			// Freshly created layouts have no params, so this branch runs. The content width is
			// the display width minus checkBoxWidth; for example, 1080 px minus the 30 dp
			// conversion.
			clp = new LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() - checkBoxWidth, LayoutParams.WRAP_CONTENT);
			clp.gravity = Gravity.LEFT;
		}
		contentLayout.setLayoutParams(clp);

		LinearLayout checkLayout = new LinearLayout(activity);
		checkLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams check_clp = (LayoutParams) checkLayout.getLayoutParams();
		if (check_clp == null) {
			check_clp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			check_clp.gravity = Gravity.CENTER;
		}
		checkLayout.setLayoutParams(check_clp);

		listCheck = new CheckBox(activity);
		// The checkbox takes no clicks or focus and only reflects the selected argument.
		listCheck.setClickable(false);
		listCheck.setFocusable(false);
		listCheck.setMaxWidth(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30) - 2);
		listCheck.setChecked(selected);

		checkLayout.addView(listCheck);

		mainLayout.addView(contentLayout);
		mainLayout.addView(checkLayout);

		if (styleTemplate != null) {
			try {
				JSONObject styleNode = styleTemplate.optJSONObject("ND");
				JSONArray ndTemplate = styleNode.optJSONArray("ND");
				if (ndTemplate != null) {
					for (int i = 0; i < ndTemplate.length(); i++) {
						View field = getNodeField(activity, rctr, ndTemplate.getJSONObject(i), values);
						if (field != null)
							contentLayout.addView(field);
					}
				}
				setAttributes(rctr, contentLayout, styleNode, false);
			} catch (Exception e) {
			}
		} else {
			String fieldValue = getText(values, 0);
			contentLayout.addView(new ADDStyleField(activity, fieldValue));
		}

		return mainLayout;

	}

	// a CL of "-1" suppresses the rounded background; without CL the caller's default decides
	void drawNodeBackground(View vw, JSONObject node, Boolean drawByDefault) {
		String cl = (node != null) ? node.optString("CL") : null;
		boolean draw;
		if (cl != null && cl.length() > 0)
			draw = !cl.equals("-1");
		else
			draw = drawByDefault.booleanValue();
		if (draw) {
			vw.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			GradientDrawable bgShape = new GradientDrawable();
			bgShape.setShape(GradientDrawable.RECTANGLE);
			bgShape.setCornerRadius(20);
			bgShape.setColor(devComposite._themeColors.getColor("LIST_BG_NORMAL"));
			vw.setBackgroundDrawable(bgShape);
		}
	}

	/**
	 * Set by the colour band case of getNodeField and reset at the start of each context-based
	 * GetCustomLayout call.
	 */
	int colorBandColor = 16777217;
	/**
	 * Holds the template node of the latest colour band built in the current row, or null.
	 */
	JSONObject colorBandNode = null;

	/**
	 * Plain holder for an expression's id, value, operator and two operands; SetValue is the only
	 * mutator after construction.
	 */
	public static class Expression {
		public String _id;
		public String _value;
		public int _operator;
		public String _leftOperand;
		public String _rightOperand;

		public Expression(String id, String val, int operator, String leftOperand, String rightOperand) {
			_id = id;
			_value = val;
			_operator = operator;
			_leftOperand = leftOperand;
			_rightOperand = rightOperand;
		}

		public void SetValue(String val) {
			_value = val;
		}
	}

	/**
	 * TextView used for every text node. The three-argument constructor parses the text as HTML
	 * whatever the flag's value.
	 */
	class ADDStyleField extends TextView {

		public ADDStyleField(android.content.Context context, String text) {
			super(context);
			this.setText(text);
		}

		public ADDStyleField(android.content.Context context, String text, boolean f) {
			super(context);
			this.setText(Html.fromHtml(text));
		}

		/**
		 * Uses the same colour for the selected, focused and pressed states and black for the
		 * default state, matching the order of states.
		 */
		public void setColor(int fgcolor) {
			int list[] = new int[] { fgcolor, fgcolor, fgcolor, Color.BLACK };
			ColorStateList csl = new ColorStateList(states, list);
			this.setTextColor(csl);
		}
	}

	/**
	 * LinearLayout that holds a group node's child views; setAttributes later sets its orientation
	 * from OR.
	 */
	class ADDStyleGroupField extends LinearLayout {
		JSONObject groupNode;
		int bg = 0;

		public ADDStyleGroupField(android.content.Context context, JSONObject node) {
			super(context);
			this.groupNode = node;
		}

		public void add(View v) {
			this.addView(v);
		}
	}

	/**
	 * Makes one view for a node according to TP and returns null for types it does not handle. Any
	 * exception yields an empty GONE view instead. setAttributes runs at the end for every type
	 * except image and action, which apply their own attributes.
	 */
	public View getNodeField(Context ctx, int rctr, JSONObject node, FieldValue[] valobj) {
		View res = null;
		try {
			int tp = node.optInt("TP");
			String vl = node.optString("VL");
			// A VL starting with "@@" names a configuration property. It is replaced with the
			// field UI id resolved from that property's id, so the rest of the method treats it as
			// an ordinary field id.
			if (vl.startsWith("@@")) {
				String propName = vl.substring(2);
				int pid = StoreMgr.getConfPropertyMgr(devComposite.getComposite().GetLayout().getEventId()).GetPropertyID(propName);
				String fuid = String.format(Locale.US, "%d", pid);
				fuid = ((ADDList) devComposite).FiedlUIdFromPropWithPath(pid, fuid);
				vl = fuid;
			}
			if (vl == null && tp == 2) // string types
				vl = "";
			if (vl == null)
				tp = 0; // for switch statement

			int pid = -1;
			// A property id is resolved only for field value and image nodes; every other type
			// keeps -1.
			if (tp == 2 || tp == 5) {
				pid = ((ADDList) devComposite).getPropIdFromUId(vl);
			}
			switch (tp) {
			case 1: // Group type
				ADDStyleGroupField gfld = new ADDStyleGroupField(ctx, node);
				res = gfld;
				JSONArray children = node.optJSONArray("ND");
				if (children != null) {
					int cs = children.length();
					for (int index = 0; index < cs; index++) {
						View cv = getNodeField(ctx, rctr, children.optJSONObject(index), valobj);
						if (cv != null)
							gfld.addView(cv);
					}
					// A group's background is drawn only when the group has "ND" children and a CL
					// other than "-1", because the default here is false.
					drawNodeBackground(res, node, false);
				}
				break;
			case 2: // field value
				ImageView image = null;
				LinearLayout imageWrapper = null;
				Drawable drawable = null;
				String iconName = null;
				DAOConfProperty cprop = StoreMgr.getConfPropertyMgr(devComposite.getComposite().GetLayout().getEventId()).GetConfProperty(pid);
				if (cprop != null) {
					iconName = cprop.getIcon();
				}
				StringBuffer sb = new StringBuffer();
				// A non-empty property icon gets the "f_" prefix before resource lookup; for
				// example, an icon named "pin" becomes "f_pin". A single space is treated as no
				// icon.
				if (cprop != null && cprop.getIcon() != null && cprop.getIcon().length() > 0) {
					iconName = cprop.getIcon();
					sb.append("f_");
					sb.append(iconName);
					iconName = sb.toString();
					sb.setLength(0);
				}
				int hx = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
				if (iconName != null && !iconName.equals(" ") && iconName.length() > 0) {
					imageWrapper = new LinearLayout(ctx);
					imageWrapper.setOrientation(LinearLayout.HORIZONTAL);
					try {
						// If loading the icon fails, the failure is reported and image stays null,
						// so the value text is shown alone.
						drawable = ctx.getResources().getDrawable(ADDUtil.getResource(iconName));
						image = new ImageView(ctx);

						image.setAdjustViewBounds(true);
						image.setImageDrawable(drawable);
						image.setTag(pid + "_icon");
						LinearLayout.LayoutParams llp = (new LinearLayout.LayoutParams(hx, hx));
						image.setLayoutParams(llp);
					} catch (Exception e) {
						RenvoliaException.InnerException(e);
					}
				}
				String fieldValue = getText(valobj, vl);

				// Text containing anything shaped like a tag is rendered as HTML; for example, "a
				// <b>x</b>" matches, while "a < b" does not.
				boolean IS_HTML = fieldValue.matches(".*\\<[^>]+>.*");
				if (IS_HTML)
					res = new ADDStyleField(ctx, fieldValue, IS_HTML);
				else
					res = new ADDStyleField(ctx, fieldValue);

				if (pid > 0) {
					((ADDStyleField) res).setId(pid);
				}
				// With an icon, attributes are applied to the text before wrapping, and the
				// wrapper is returned directly, bypassing the shared setAttributes at the end. The
				// icon is hidden when the value is empty.
				if (image != null) {
					if (fieldValue.length() <= 0) {
						image.setVisibility(View.GONE);
					}
					setAttributes(rctr, res, node, false);
					imageWrapper.addView(image);
					imageWrapper.addView(res);
					return imageWrapper;
				}
				break;
			case 3: // field name
				res = new ADDStyleField(ctx, getName(vl));
				break;
			case 4: // literal text
				res = new ADDStyleField(ctx, vl);
				break;
			case 5: // image
				// WX must parse as an integer; otherwise the exception is caught below and the
				// node becomes a GONE placeholder.
				String imgWxStr = node.optString("WX");
				int imgWx = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(45);
				imgWx = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getDpiFromPxl(Integer.parseInt(imgWxStr));

				fieldValue = getText(valobj, vl);
				// ctx must be an Activity here; any other context fails the cast and ends in the
				// GONE placeholder.
				Activity curAct = (Activity) ctx;
				String mode = node.optString("MS");
				LinearLayout imageLayout = new LinearLayout(ctx);
				RoundedImageView imageView = new RoundedImageView(ctx);
				// Mode "C" builds an oval image inside a LinearLayout tagged with the row counter.
				// Both of its branches below return that layout.
				if (mode.equals("C")) // profile oval image
				{
					res = null;
					if (pid > 0) {
						imageLayout.setId(pid);
					}
					setAttributes(rctr, imageLayout, node, false);
					imageLayout.setMinimumWidth(imgWx);
					imageLayout.setTag(ADDConstants.CustomR.id.listImageTagKey(), rctr);
				} else {
					res = new ImageView(ctx);
					if (pid > 0) {
						res.setId(pid);
					}
					((ImageView) res).setAdjustViewBounds(true);
					setAttributes(rctr, res, node, false);
					((ImageView) res).setMinimumWidth(imgWx);
					res.setTag(ADDConstants.CustomR.id.listImageTagKey(), rctr);
					((ImageView) res).setVisibility(View.GONE);
				}
				// profile oval image
				if (mode.equals("C") && fieldValue == null || mode.equals("C") && fieldValue.isEmpty()) {
					int placeHolderOvalSize = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(45);
					Bitmap placeholder = Bitmap.createBitmap(placeHolderOvalSize, placeHolderOvalSize, Bitmap.Config.ALPHA_8);
					imageView.setImageBitmap(placeholder);
					LinearLayout.LayoutParams im_lp = (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40)));
					im_lp.topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
					im_lp.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
					imageLayout.setLayoutParams(im_lp);
					try {
						LinearLayout.LayoutParams ll = (new LinearLayout.LayoutParams(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40), LayoutParams.WRAP_CONTENT));
						imageView.setAdjustViewBounds(false);
						imageView.setLayoutParams(ll);
						imageView.setOval(true);
						imageView.setBorderWidth(3.0f);
						imageView.setBorderColor(Color.WHITE);
						imageView.setScaleType(ScaleType.CENTER_CROP);
					} catch (Exception e) {
						e.printStackTrace();
					}
					imageLayout.addView(imageView);
					return imageLayout;
				} else if (mode.equals("C") && fieldValue != null && !fieldValue.isEmpty()) {
					// The cookie carries the row counter as its first context and the oval view as
					// its second. The URL extra is added only for http or https values. The inner
					// callback sets the decoded bitmap at 80 dp wide when bytes arrive, without
					// going through loadImage.
					Cookie cook = new Cookie("GET_IMAGE", Integer.toString(rctr), imageView, devComposite.getComposite().GetLayout().getEventId());

					if (fieldValue.startsWith("http://") || fieldValue.startsWith("https://"))
						cook.addExtra("URL", fieldValue);

					if (devComposite.getComposite().getImageDimension(pid) != null)
						cook.addExtra("Dimension", devComposite.getComposite().getImageDimension(pid));

					ImageMgr.getImage(cook, fieldValue, new INotify() {

						@Override
						public void Notify(ExecutionContext ec, Response resp) {
							ImageView imgVw = (ImageView) ((Cookie) ec.getCookie()).getContext2();
							if (resp.getError().getErrorCode() == 0 && resp != null) {
								byte[] bdata = (byte[]) resp.getRetObject();
								if (bdata != null && bdata.length != 0) {
									Bitmap bitmap = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
									Drawable d = new BitmapDrawable(curAct.getResources(), bitmap);
									LinearLayout.LayoutParams ll = (new LinearLayout.LayoutParams(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(80), LayoutParams.WRAP_CONTENT));
									imgVw.setLayoutParams(ll);
									imgVw.setAdjustViewBounds(false);
									imgVw.setImageDrawable(d);
									imgVw.invalidate();
								}
							}
						}
					});
					LinearLayout.LayoutParams ilp = (new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40)));
					ilp.topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
					ilp.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
					imageLayout.setLayoutParams(ilp);

					try {
						LinearLayout.LayoutParams ll = (new LinearLayout.LayoutParams(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40), LayoutParams.WRAP_CONTENT));
						imageView.setLayoutParams(ll);
						imageView.setOval(true);
						imageView.setBorderWidth(3.0f);
						imageView.setBorderColor(Color.WHITE);
						imageView.setScaleType(ScaleType.CENTER_CROP);
					} catch (Exception e) {
						e.printStackTrace();
					}

					imageLayout.addView(imageView);
					return imageLayout;
				}
				// A non-oval image with a value starts GONE. Any value is passed as the URL extra,
				// and loadImage on this object shows the view when the bytes arrive.
				if (!mode.equals("C") && fieldValue != null && !fieldValue.isEmpty()) {
					// others
					Cookie cook = new Cookie("GET_IMAGE", Integer.toString(rctr), res, devComposite.getComposite().GetLayout().getEventId());
					cook.addExtra("URL", fieldValue);

					if (devComposite.getComposite().getImageDimension(pid) != null)
						cook.addExtra("Dimension", devComposite.getComposite().getImageDimension(pid));

					ImageMgr.getImage(cook, fieldValue, this);
				} else if (fieldValue == null || fieldValue.isEmpty()) {
					ImageView imgVw = (ImageView) res;
					imgVw.setVisibility(View.VISIBLE);
					int placeHolderSize = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(45);
					imgVw.setMinimumHeight(placeHolderSize);
					imgVw.setMinimumWidth(placeHolderSize);
					imgVw.setMaxHeight(placeHolderSize);
					imgVw.setMinimumHeight(placeHolderSize);

					Bitmap placeholder = Bitmap.createBitmap(placeHolderSize, placeHolderSize, Bitmap.Config.ALPHA_8);
					imgVw.setImageBitmap(placeholder);
				}
				break;
			case 6: // drawable icon
				// VL is used directly as the name of a bundled drawable resource.
				String img = vl;
				Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), ADDUtil.getResource(img));
				res = new ImageView(ctx);
				((ImageView) res).setImageBitmap(bmp);
				break;
			case 7: // action button
				res = getActionView(ctx, rctr, node, valobj);
				break;
			case 8: // colorband

				// CL and VL are both field ids whose values are read. Flag "1" uses the theme band
				// colour. Flag "2" reads the CL value as hex RGB with "FF" alpha prepended, for
				// example "3366CC" becomes the opaque colour 0xFF3366CC, but only when the global
				// colour code setting is non-zero and the value is non-empty. Anything else gives
				// 0, a transparent colour.
				String colorcode = getText(valobj, node.optString("CL"));
				String colorbandFlag = getText(valobj, vl);

				if (colorbandFlag.equals("1")) {
					colorBandColor = devComposite._themeColors.getColor("LIST_COLOR_BAND");
				} else if (colorbandFlag.equals("2")) {
					colorBandColor = StoreMgr.getGlobalConfig(devComposite.getComposite().GetLayout().getEventId()).GetColorcode() != 0 && colorcode.length() > 0 ? (int) Long.parseLong("FF" + colorcode, 16) : 0;
				} else {
					colorBandColor = 0;
				}

				colorBandNode = node;
				LinearLayout banner = new LinearLayout(ctx);
				res = banner;
				banner.setBackgroundColor(colorBandColor);
				banner.setMinimumWidth(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5));
				// setAttributes stores the WX pixel width under the colour band tag, which is read
				// just below. Without WX the tag is null, unboxing throws, and the node becomes
				// the GONE placeholder.
				if (colorBandNode != null)
					setAttributes(rctr, res, colorBandNode, false);
				LayoutParams lp = (LayoutParams) banner.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(20, LayoutParams.FILL_PARENT);
					lp.gravity = Gravity.LEFT;
				}
				lp.width = (Integer) banner.getTag(ADDConstants.CustomR.id.colorBandWx());
				banner.setLayoutParams(lp);
				banner.setTag("CB");
				GradientDrawable bgShape = new GradientDrawable();
				bgShape.setShape(GradientDrawable.RECTANGLE);
				float radius = 10;
				// Corner radii come in pairs for top-left, top-right, bottom-right and
				// bottom-left, so only the left edge is rounded by 10 px.
				bgShape.setCornerRadii(new float[] { radius, radius, 0, 0, 0, 0, radius, radius });
				bgShape.setColor(colorBandColor);
				banner.setBackgroundDrawable(bgShape);
				break;
			}
			// Colour band nodes also pass through here, so their attributes are applied twice.
			if (tp != 5 && tp != 7)
				setAttributes(rctr, res, node, false);
		} catch (Exception e) {
			res = new View(ctx);
			res.setVisibility(View.GONE);
		}
		return res;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	View getActionView(Context context, int rctr, JSONObject node, FieldValue[] values) {
		View res = new View(context);
		res.setVisibility(View.GONE);
		DAOAction action = null;
		boolean notDefaultAction = false;
		if (values != null)
			action = ((ADDList) devComposite).getDefaultListAction(values);
		if (action == null) {
			action = ((ADDList) devComposite).getListFirstVisibleAction();
			notDefaultAction = true;
		}
		if (action != null) {
			String filename = action.IconTop;
			int buttonPadding = getPadding();
			res = new ImageView(context);
			int dim = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
			LayoutParams imernallp = new LinearLayout.LayoutParams(dim, dim);
			imernallp.gravity = Gravity.NO_GRAVITY;
			imernallp.setMargins(buttonPadding, buttonPadding, 0, 0);
			res.setLayoutParams(imernallp);
			Drawable drwble = ADDUtil.getCircle((Activity) context, ADDUtil.borderColorForActionIcon(devComposite.getComposite().GetLayout().getEventId(), filename), ADDUtil.fillColorForTableActionIcon(devComposite.getComposite().GetLayout().getEventId(), filename), 40, 2);

			// setBackground exists from API 16; older devices use the deprecated setter.
			if (Build.VERSION.SDK_INT >= 16)
				res.setBackground(drwble);
			else
				res.setBackgroundDrawable(drwble);

			res.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
			// Icons given as relative paths or http(s) URLs are fetched asynchronously and arrive
			// through Notify; any other name is a bundled resource.
			if (filename != null && (filename.startsWith("./") || filename.startsWith("../") || filename.startsWith("http://") || filename.startsWith("https://"))) {
				Cookie cook = new Cookie("GET_IMAGE", Integer.toString(rctr), res, devComposite.getComposite().GetLayout().getEventId());
				cook.addExtra("URL", filename);
				ImageMgr.getImage(cook, filename, this);
			} else {
				((ImageView) res).setImageResource(ADDUtil.getResource(filename));
			}
			int filterColor;
			filterColor = ADDUtil.tintColorForTableActionIcon(devComposite.getComposite().GetLayout().getEventId(), filename);
			((ImageView) res).setColorFilter(filterColor);
			// The string tag replaces any int[] size tag, so loadImage keeps this button's own 40
			// dp size.
			res.setTag("ListAction");
			res.setId(action.Id);
			res.setOnClickListener(devComposite.getActionClickHandler());
			res.setVisibility(View.VISIBLE);
			if (notDefaultAction)
				res.setVisibility(View.INVISIBLE);
		}
		return res;
	}

	int getPadding() {
		// One tenth of 40 dp in pixels, rounded; for example, 80 px gives 8.
		int dim = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
		return (int) Math.round(dim / 10.0);
	}

	public View getViewForDownloadProgress(String progressVal, Context ctx) {

		ImageView imageView = new ImageView(ctx);
		imageView.setImageResource(ADDUtil.getResource("ic_action_warning.png"));

		// The warning icon is visible only when the status is "-1"; null and every other status
		// hide it.
		if (progressVal != null && progressVal.equalsIgnoreCase("-1"))
			imageView.setVisibility(View.VISIBLE);
		else
			imageView.setVisibility(View.GONE);

		return imageView;
	}

	/**
	 * Returns the name of the first FieldInfo with a matching id, or "" when fields is null or has
	 * no match.
	 */
	private String getName(String fieldid) {
		if (fields != null) {
			int fieldc = fields.length;
			if (fieldc != 0) {
				for (int index = 0; index < fieldc; index++) {
					if (fieldid.equals(fields[index].Id)) {
						return fields[index].Name;
					}
				}
			}
		}
		return "";
	}

	/**
	 * Returns the raw, unformatted value at that position, or "" when the array is null or too
	 * short. A negative index throws.
	 */
	private static String getText(FieldValue[] fieldval, int index) {
		if (fieldval != null && index < fieldval.length)
			return fieldval[index].Value;
		return "";
	}

	/**
	 * Returns the formatted value of the first entry whose id matches, or "" when there is no
	 * match or the array is null or empty.
	 */
	public String getText(FieldValue[] fieldval, String fieldid) {

		if (fieldval != null) {
			int fieldvalc = fieldval.length;
			if (fieldvalc != 0) {
				for (int index = 0; index < fieldvalc; index++) {
					if (fieldid.equals(fieldval[index].Id)) {
						return FormatValue(fieldval[index].Id, fieldval[index].Value);
					}
				}
			}
		}
		return "";
	}

	/**
	 * Date and time values go through ConvertToUTC when the composite's "useCtxTZ" setting is
	 * "true", and through DateTimeToString otherwise. Dropdown values become their display string.
	 * Unknown ids, other types and a null fields array leave the value unchanged.
	 */
	private String FormatValue(String fieldid, String value) {
		if (fields != null) {
			int fieldc = fields.length;
			if (fieldc != 0) {
				FieldInfo info = null;
				for (int index = 0; index < fieldc; index++) {
					if (fieldid.equals(fields[index].Id)) {
						info = fields[index];
						break;
					}
				}
				if (info == null)
					return value;
				if (info.Type == Constants.PropertyType.PT_DATE || info.Type == Constants.PropertyType.PT_TIME || info.Type == Constants.PropertyType.PT_DATETIME) {
					if (devComposite.getComposite().getCDValue("useCtxTZ").equals("true")) {
						value = ADDComposite.ConvertToUTC(value, info.Type, false, devComposite.getComposite().GetLayout().getEventId());
					} else {
						value = ADDComposite.DateTimeToString(value, info.Type, false, devComposite.getComposite().GetLayout().getEventId());
					}
				} else if (info.Type == Constants.PropertyType.PT_DROPDOWN) {
					value = info.getDisplayStringForEnum(value);
				}
			}
		}
		return value;
	}

	/**
	 * Visits every key of node in iteration order. Bold, italic and HTML are only collected during
	 * the loop and applied afterwards, so their combined effect does not depend on key order. When
	 * dontapply is true, the view's current typeface style is not carried over.
	 */
	public void setAttributes(int rctr, View vw, JSONObject node, boolean dontapply) {
		int r = rctr % 2;
		Enumeration keys = node.keys();
		int[] wxhx = new int[] { ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(60), ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(60) };
		int[] actualwxhx = new int[] { 0, 0 };
		boolean bold = false;
		boolean italic = false;
		boolean isHTML = false;
		boolean isText = vw instanceof TextView;
		// Text views default to at most 3 lines; an HLMx key later overrides this.
		if (isText)
			((TextView) vw).setMaxLines(3);
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			if (key.equals("OR")) {
				if (vw instanceof ADDStyleGroupField) {
					// "H" gives horizontal orientation; any other OR value gives vertical.
					if (node.optString(key).equals("H"))
						((ADDStyleGroupField) vw).setOrientation(ADDStyleGroupField.HORIZONTAL);
					else
						((ADDStyleGroupField) vw).setOrientation(ADDStyleGroupField.VERTICAL);
				}
				if (vw instanceof LinearLayout) {
					if (node.optString(key).equals("H"))
						((LinearLayout) vw).setOrientation(LinearLayout.HORIZONTAL);
					else
						((LinearLayout) vw).setOrientation(LinearLayout.VERTICAL);
				}
			} else if (key.equals("FG")) {
				if (vw instanceof ADDStyleField)
					((ADDStyleField) vw).setColor(node.optInt(key));
			} else if (key.equals("AT")) {
				JSONArray styleNodeAT = null;

				try {
					styleNodeAT = node.optJSONArray(key);
					for (int aattr_ctr = 0; aattr_ctr < styleNodeAT.length(); aattr_ctr++) {
						JSONObject at = styleNodeAT.getJSONObject(aattr_ctr);
						if (at.has("EX")) {
							// An "AT" entry with EX is applied recursively only when
							// GetExpressionValue returns 1 for this row; an entry without EX
							// always applies. An exception in any entry silently skips the
							// remaining entries.
							int res = ((ADDList) devComposite).GetExpressionValue(at.optString("EX"), rctr);
							if (res == 1)
								setAttributes(rctr, vw, at, false);
							// else nothing
						} else {
							setAttributes(rctr, vw, at, false);
						}
					}
				} catch (Exception e) {
				}
			} else if (key.equals("BL"))
				bold = true;
			else if (key.equals("IT")) {
				((TextView) vw).setText(((TextView) vw).getText() + " ");
				italic = true;
			} else if (key.equals("DF")) {
				if (vw instanceof ADDStyleField) {
					ADDStyleField tv = (ADDStyleField) vw;
					int colorThemeID = StoreMgr.getConferenceMgr(devComposite.getComposite().GetLayout().getEventId()).GetDashboardListTextColor();
					int[] list;

					// Subtitle colours on the event dashboard layout are the conference text
					// colour when the setting reads 1, or 2 with an admin-uploaded splash, and
					// white otherwise. Every other layout uses THEME_COLOR1.
					if (devComposite.getComposite().GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
						int priv = 0;
						try {
							// A setting that is not numeric leaves priv at 0, which selects white.
							priv = Integer.parseInt(StoreMgr.getGlobalConfig(devComposite.getComposite().GetLayout().getEventId()).GetValue("2321"));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (priv == 1 || (priv == 2 && devComposite.getComposite().GetLayout().hasAdminUploadedSplash())) {

							// bg priv true color is theme color
							list = new int[] { colorThemeID, colorThemeID, colorThemeID, colorThemeID };
						} else {
							list = new int[] { Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE };
						}
					} else {
						list = new int[] { devComposite._themeColors.getColor("THEME_COLOR1"), devComposite._themeColors.getColor("THEME_COLOR1"), devComposite._themeColors.getColor("THEME_COLOR1"), devComposite._themeColors.getColor("THEME_COLOR1") };
					}

					int val = node.optInt(key);
					// DF 3 is a 16 sp subtitle, DF 2 a 13 sp dark-gray action label, and DF 1 a 16
					// sp title that also turns on bold and HTML. Other values change nothing.
					switch (val) {
					case 3: // subtitle
						tv.setTextColor(new ColorStateList(states, list));
						tv.setTextSize(16);
						break;
					case 2: // Action Label
						tv.setTextColor(devComposite._themeColors.getColor("THEME_DKGRAY"));
						tv.setTextSize(13);
						break;
					case 1: // Title
						if (devComposite.getComposite().GetLayout().getId() == Constants.Layout.LAYOUT_MC_EVENT_DASHBOARD) {
							tv.setTextColor(colorThemeID);
						} else
							tv.setTextColor(devComposite._themeColors.getColor("THEME_COLOR1"));
						tv.setTextSize(16);
						bold = true;
						isHTML = true;
						break;
					case 0: // nothing
						break;
					}
				}
			} else if (key.equals("FS"))
				((ADDStyleField) vw).setTextSize(node.optInt(key) + 6);
			else if (key.equals("PD")) {
				// An array form reads LEFT, TOP, RIGHT and BOTTOM from its first object, and a
				// scalar form uses one value for all sides; values are dp converted to pixels. If
				// parsing throws part way, the sides read so far are still applied and the rest
				// stay 0.
				int[] padding = new int[] { 0, 0, 0, 0 };
				try {
					JSONArray pdNode = node.optJSONArray(key);
					if (pdNode != null) {
						JSONObject jsonPaddingObject = pdNode.getJSONObject(0);
						Enumeration ke = jsonPaddingObject.keys();
						while (ke.hasMoreElements()) {
							String k = ke.nextElement().toString();
							if (k.equals("LEFT"))
								padding[0] = jsonPaddingObject.optInt(k);
							else if (k.equals("TOP"))
								padding[1] = jsonPaddingObject.optInt(k);
							else if (k.equals("RIGHT"))
								padding[2] = jsonPaddingObject.optInt(k);
							else if (k.equals("BOTTOM"))
								padding[3] = jsonPaddingObject.optInt(k);
						}
					} else {
						int nodePadding = node.optInt(key);
						padding = new int[] { nodePadding, nodePadding,
								nodePadding, nodePadding };
					}
				} catch (Exception e) {
				}
				vw.setPadding(
						((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[0]),
						((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[1]),
						((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[2]),
						((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding[3]));

			} else if (vw instanceof LinearLayout && key.equals("WX")){
				// On a LinearLayout, WX sets the minimum width and stores the pixel width under
				// the colour band tag for getNodeField.
				LinearLayout banner = (LinearLayout) vw;
				int colorBandWx = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));
				banner.setMinimumWidth(colorBandWx);
				banner.setTag(ADDConstants.CustomR.id.colorBandWx(),colorBandWx );
			}
			else if (vw instanceof ImageView && key.equals("WX"))
				actualwxhx[0] = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));
			else if (vw instanceof ImageView && key.equals("HX"))
				actualwxhx[1] = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key));
			else if (key.equals("WX")) {
				if (isText)
					((TextView) vw).setWidth(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(node.optInt(key)));
			} else if (key.equals("HLMx")) {
				if (isText)
					((TextView) vw).setMaxLines(node.optInt(key));
			} else if (key.equals("HLMn")) {
				if (isText)
					((TextView) vw).setMinLines(node.optInt(key));
			} else if (key.equals("VA")) {
				// Alignment is ORed into the existing gravity, so VA and HA combine; for example,
				// LEFT and CENTER give LEFT|CENTER_VERTICAL.
				LayoutParams lp = (LayoutParams) vw.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.NO_GRAVITY;
				}
				if (node.optString(key).equals(Constants.Alignment.TOP))
					lp.gravity = Gravity.TOP | lp.gravity;
				else if (node.optString(key).equals(Constants.Alignment.CENTER))
					lp.gravity = Gravity.CENTER_VERTICAL | lp.gravity;
				else if (node.optString(key).equals(Constants.Alignment.BOTTOM))
					lp.gravity = Gravity.BOTTOM | lp.gravity;
				vw.setLayoutParams(lp);
			} else if (key.equals("HA")) {
				LayoutParams lp = (LayoutParams) vw.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.NO_GRAVITY;
				}
				if (node.optString(key).equals(Constants.Alignment.LEFT))
					lp.gravity = Gravity.LEFT | lp.gravity;
				else if (node.optString(key).equals(Constants.Alignment.CENTER))
					lp.gravity = Gravity.CENTER_HORIZONTAL | lp.gravity;
				else if (node.optString(key).equals(Constants.Alignment.RIGHT))
					lp.gravity = Gravity.RIGHT | lp.gravity;
				vw.setLayoutParams(lp);
			} else if (key.equals("HTML"))
				isHTML = node.optString(key).equals("1") ? true : false;
		}
		// The style starts from the current typeface style unless dontapply is set; for example,
		// an existing BOLD with IT gives BOLD|ITALIC.
		int style = 0;
		if (isText) {
			Typeface tf = ((TextView) vw).getTypeface();
			if (tf != null && !dontapply)
				style = tf.getStyle();
		}
		if (italic)
			style = style | Typeface.ITALIC;
		if (bold)
			style = style | Typeface.BOLD;
		if (style > 0) {
			Typeface tfa = ((TextView) vw).getTypeface();
			((TextView) vw).setTypeface(tfa, style);
		} else if (isText)
			((TextView) vw).setTypeface(null, Typeface.NORMAL);
		// The HTML flag re-parses whatever text the view holds at this point.
		if (isHTML && isText)
			((TextView) vw).setText(Html.fromHtml(((TextView) vw).getText().toString()));
		// An image view's tag becomes the WX and HX pixels if either was given, or 60 by 60 dp
		// otherwise; loadImage reads this tag. Horizontal padding of 5 dp replaces the padding
		// unless all four sides are already positive.
		if (vw instanceof ImageView) {
			if (actualwxhx[0] > 0 || actualwxhx[1] > 0)
				vw.setTag(actualwxhx);
			else
				vw.setTag(wxhx);
			if (vw.getPaddingLeft() > 0 && vw.getPaddingTop() > 0 && vw.getPaddingRight() > 0 && vw.getPaddingBottom() > 0) {

			} else {
				int pl = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
				vw.setPadding(pl, 0, pl, 0);
			}
		}
	}

	/**
	 * Empties both vectors together so their indexes stay aligned.
	 */
	public void delete() {
		items.removeAllElements();
		evaluatedExps.removeAllElements();
	}

	/**
	 * items and evaluatedExps are removed at the same index; evaluatedExps is removed from only
	 * when it holds that index.
	 */
	public void delete(int index) {
		items.removeElementAt(index);
		if (index < evaluatedExps.size())
			evaluatedExps.removeElementAt(index);
	}

	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside the items.
	 */
	public Object get(int index) {
		return items.elementAt(index);
	}

	/**
	 * Receives ImageMgr responses for the requests that pass this row object as the listener:
	 * non-oval images and remote action icons.
	 */
	@Override
	public void Notify(ExecutionContext executionContext, Response response) {
		loadImage((Cookie) executionContext.getCookie(), response);
	}

	/**
	 * Opacity is reset first. A non-empty byte response marks the URL with 1 in the composite's
	 * image map, and anything else marks it with 0. A view tagged with this cookie's row counter
	 * is shown. A view tagged with another non-empty value is left untouched. Action icons have no
	 * row tag, so they fall through and receive the bitmap.
	 */
	private void loadImage(Cookie cookie, Response response) {
		ImageView imgVw = (ImageView) cookie.getContext2();
		String fieldValue = (String) cookie.getExtra("URL");
		imgVw.setAlpha(1f);
		if (response.getError().getErrorCode() == 0 && response != null) {
			byte[] bdata = (byte[]) response.getRetObject();
			if (bdata != null && bdata.length != 0) {
				((ADDList) devComposite).updateImageMap(fieldValue, 1);
				Object t = imgVw.getTag(ADDConstants.CustomR.id.listImageTagKey());
				if (t != null && t.toString().equalsIgnoreCase(cookie.getContext1())) {
					imgVw.setVisibility(View.VISIBLE);
				} else if (t != null && !t.toString().isEmpty()) {
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
				imgVw.setImageBitmap(bitmap);
				imgVw.setScaleType(ScaleType.FIT_CENTER);
				// The plain view tag holds the int[] {width, height} stored by setAttributes; a view
				// tagged otherwise (the list action icon) keeps its own size.
				int[] wxhx = (imgVw.getTag() instanceof int[]) ? getImageViewDimension((int[]) imgVw.getTag(), bitmap) : null;
				// The computed width and height replace those of the existing params; a view with
				// no params gets WRAP_CONTENT params first.
				ViewGroup.LayoutParams lp = imgVw.getLayoutParams();
				if (lp == null)
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (wxhx != null) {
					lp.width = wxhx[0];
					lp.height = wxhx[1];
				}

				imgVw.setLayoutParams(lp);
				imgVw.invalidate();
			} else
				((ADDList) devComposite).updateImageMap(fieldValue, 0);
		} else
			((ADDList) devComposite).updateImageMap(fieldValue, 0);

	}

	/**
	 * Fills a missing side from the bitmap's aspect ratio, using both bitmap sides converted the
	 * same way. For {120, 0} and converted sizes 400 by 200, the ratio is 0.5 and the height
	 * becomes 60. When both sides are positive they are returned unchanged, and {0, 0} stays {0,
	 * 0}.
	 */
	private int[] getImageViewDimension(int[] wxhx, Bitmap bitmap) {
		int bitmapWx = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getWidth());
		int bitmapHx = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getHeight());
		int wx = wxhx[0];
		int hx = wxhx[1];

		if (hx <= 0) {
			float newWx = (float) (wx);
			float ratio = (float) bitmapHx / (float) bitmapWx;
			hx = (int) (newWx * ratio);
		} else if (wx <= 0) {
			float newHx = (float) (hx);
			float ratio = (float) bitmapWx / (float) bitmapHx;
			wx = (int) (newHx * ratio);
		}
		return new int[] { wx, hx };
	}

	/**
	 * Scales the bitmap to exactly the given width and height; if scaling throws, the input bitmap
	 * is returned as it was.
	 */
	private Bitmap ResizeBitmap(int[] wxhx, Bitmap bitmap) {
		try {
			((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getWidth());
			((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(bitmap.getHeight());
			bitmap = Bitmap.createScaledBitmap(bitmap, wxhx[0], wxhx[1], true);
		} catch (Exception e) {
		}
		return bitmap;
	}
}
