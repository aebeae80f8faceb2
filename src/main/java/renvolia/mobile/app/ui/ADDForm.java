/*
 * Builds a single-record Android form on a shared panel. Each create method builds views, adds
 * them to _panel and registers a FieldData under a field id in record 0 of _fieldData, where the
 * inherited getValue, setValue and FieldToRemove calls find it by that id. Title parts come first:
 * the image from createControlForTitleImage and the text rows from createControlForTitle. Only
 * afterwards does createControlForTitleFields or createTitleFieldsControlWithRoundIcon assemble
 * them into a hidden header, which makeTitleHeaderVisible later shows. createControl chooses the
 * label, icon, mandatory marker, checkbox or opt-in layout for each field. Dates for saving are
 * formatted from stored timestamps using a time zone offset chosen by a global setting.
 */
package renvolia.mobile.app.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

public class ADDForm extends ADDComposite implements IDevFormView  {

    /**
     * Built by createCompositeHeader. setCompositeHeader changes this layout's visibility, so it
     * must only be called after createCompositeHeader.
     */
    LinearLayout compTitleLyt = null;
    /**
     * Created lazily by whichever title assembler runs first and reused by later calls. It stays
     * GONE until makeTitleHeaderVisible.
     */
    RelativeLayout titleHeaderLyt = null;
    /**
     * Set only when createControlForTitleImage is asked to resize. Its view id is what the BELOW
     * rule on titleLyt points at.
     */
    RelativeLayout titleImageLyt = null;
    /**
     * Vertical column that collects the title text rows. It is created by the first
     * createControlForTitle call that adds a view.
     */
    LinearLayout titleLyt = null;
    LinearLayout hdrtxtLyt = null;
    LinearLayout sectionHeaderLyt = null;
    /**
     * Set only by init, which also creates _propContainer when it is true. createControl places
     * the matching fields in that container, so init must run before those fields are created.
     */
    boolean showSplProperty = false; // Show TP and TIP properties.
    /**
     * When true, setDirty ignores every call, so the inherited dirty flag keeps whatever value it
     * already had.
     */
    boolean neverDirty = false;
    /**
     * Makes only the first title row added to titleLyt get the top margin. Nothing in this class
     * resets it, so it applies once per form.
     */
    boolean firstFieldInTitleAdded = false;
    /**
     * Converted from dp to pixels once, when the form is constructed. It is used as both the width
     * and the height of each field icon.
     */
    int fieldIconDimension = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_FIELD_ICON_DIMENSION);
    public ADDForm(IDevContainer host, int index)
    {
        super(host, index);
        
        _fieldData = new Vector<Hashtable<String, FieldData>>();  //Single record
        // Every addField, getValue and setValue call here passes index 0, so this one table must
        // exist before any control is created.
        _fieldData.addElement(new Hashtable<String, FieldData>());
      
    }

    @Override
    public void init(boolean scrollable, int step, boolean showSplProperty, boolean neverDirty)
    {
        // When false, neither the flag nor _propContainer is touched. createControl then lays out
        // all fields normally and never adds labels to _propContainer.
        if (showSplProperty) {
            this.showSplProperty = showSplProperty; 
            // Add container for the properties.         
            _propContainer = new LinearLayout(_activity);
            _propContainer.setOrientation(LinearLayout.HORIZONTAL);
            _panel.add(_propContainer);
        }
        this.neverDirty = neverDirty;
    }

    @Override
    public void createControlForTitleFields() {
        // Reuses an existing header if one is already built, so both title assemblers share one
        // titleHeaderLyt.
        if (titleHeaderLyt == null) {
            titleHeaderLyt = new RelativeLayout(_activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleHeaderLyt.setLayoutParams(lp);
        }

        // Picks one of three layouts: image centred with the text below it, image alone on the
        // left, or text alone centred horizontally. If neither part exists, an empty header is
        // still added to the panel.
        if (titleImageLyt != null && titleLyt != null) {
            ViewGroup.LayoutParams layoutParams = titleImageLyt.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            titleHeaderLyt.addView(titleImageLyt);

            // Layout params already on titleLyt are kept. The BELOW rule is only applied when
            // titleLyt has none, so a text row with earlier params may overlap the image.
            if (titleLyt.getLayoutParams() == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Relies on the id set in createControlForTitleImage. The text column is placed
                // under the image inside the relative layout.
                lp.addRule(RelativeLayout.BELOW, titleImageLyt.getId());
                titleLyt.setLayoutParams(lp);
            }
            titleHeaderLyt.addView(titleLyt);
        } else if (titleImageLyt != null && titleLyt == null) {
            ViewGroup.LayoutParams layoutParams = titleImageLyt.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                // Unlike the round-icon variant, a lone image here is pinned to the left edge
                // rather than centred.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            titleHeaderLyt.addView(titleImageLyt);
        } else if (titleImageLyt == null && titleLyt != null) {
            if (titleLyt.getLayoutParams() == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleLyt.setLayoutParams(lp);
            }
            titleHeaderLyt.addView(titleLyt);
        }

        // Each call adds the header to _panel again and hides it. It stays hidden until
        // makeTitleHeaderVisible is called.
        titleHeaderLyt.setVisibility(View.GONE);
        _panel.add(titleHeaderLyt);
    }

    @Override
    public void createTitleFieldsControlWithRoundIcon() {
        if (titleHeaderLyt == null) {
            titleHeaderLyt = new RelativeLayout(_activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 50 px bottom margin is fixed in raw pixels and is only applied when no title
            // text exists at the moment the header is first created.
            if (titleLyt == null) {
                lp.setMargins(0,0,0,50);
            }
            titleHeaderLyt.setLayoutParams(lp);
        }

        if (titleImageLyt != null && titleLyt != null) {
            ViewGroup.LayoutParams layoutParams = titleImageLyt.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            titleHeaderLyt.addView(titleImageLyt);

            if (titleLyt.getLayoutParams() == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.BELOW, titleImageLyt.getId());
                titleLyt.setLayoutParams(lp);
            }
            titleHeaderLyt.addView(titleLyt);
        } else if (titleImageLyt != null && titleLyt == null) {
            ViewGroup.LayoutParams layoutParams = titleImageLyt.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                // Differs from createControlForTitleFields: a lone image is centred instead of
                // left-aligned. The header also gets the theme title background only when it holds
                // a single part.
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            titleHeaderLyt.setBackgroundColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
            titleHeaderLyt.addView(titleImageLyt);
        } else if (titleImageLyt == null && titleLyt != null) {
            if (titleLyt.getLayoutParams() == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                titleLyt.setLayoutParams(lp);
            }
            titleHeaderLyt.setBackgroundColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
            titleHeaderLyt.addView(titleLyt);
        }

        titleHeaderLyt.setVisibility(View.GONE);
        _panel.add(titleHeaderLyt);

    }

    @Override
    public void createControlForTitleImage(String name, int type, int[] bounds, boolean shouldResize, boolean shouldMaintainAspectRatio)
    {
       View ctrl = null;
       
       // Without resizing, no view is made: the field is registered with a null control and
       // titleImageLyt keeps its earlier value, possibly null.
       if (shouldResize)
        {
            //Image view
            ctrl = createImageControlForTitleImage(type, bounds,shouldMaintainAspectRatio);
            // The cast requires createImageControlForTitleImage to return a RelativeLayout for
            // this path.
            titleImageLyt = (RelativeLayout) ctrl;
            // This fixed id is the anchor for the BELOW rule that places titleLyt under the image.
            titleImageLyt.setId(ADDConstants.CustomR.id.ImageTitleHeader());
        }
        
        // Registered as an icon image, which isFieldEditable never treats as editable.
        addField(0, name, new FieldData(Constants.PropertyType.PT_ICONATTACHMENTURL, null, ctrl, null, null, false, false, false, null));   
    }
    
    @Override
    public void createControlForTitle(String name, boolean addView)
    {
        View ctrl = null;
        
        // When addView is false, the field is still registered, but with a null control, so values
        // can be stored for it without it being shown.
        if (addView) {
            if (titleLyt == null) {
                titleLyt = new LinearLayout(_activity);
                titleLyt.setOrientation(LinearLayout.VERTICAL); 
            }
                
            // Track name fields get the track tab control instead of a text view, and a
            // fixed 5 px bottom margin instead of 1 dp.
            if (name.endsWith(String.valueOf(Constants.Property.PROPID_CONF_TRACK_NAME))) {
                ctrl = createControlForTrackTab();
            }else {
                ctrl = createTextControlForTitle();
            }

            // Margins are only adjusted when the control already carries LinearLayout params.
            // Other controls keep their own spacing.
            ViewGroup.LayoutParams layoutParams = ctrl.getLayoutParams();
            
            if(layoutParams instanceof LinearLayout.LayoutParams) {
                int marginTop = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_TITLE_FIELDS_TOP_BOTTOM_MARGIN);
                int marginLeftRight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_TITLE_FIELDS_LEFT_RIGHT_MARGIN);
                int marginTopBottom = marginTop;
                if (name.endsWith(String.valueOf(Constants.Property.PROPID_CONF_TRACK_NAME)))  //trackPadding
                     marginTopBottom = 5;
                
                // With three rows and margins L, T and R, the first row gets (L, T, R, T) and each
                // later row gets (L, 0, R, T), so vertical gaps are not doubled. A track row's
                // bottom margin becomes 5.
                if (!firstFieldInTitleAdded) {
                    firstFieldInTitleAdded = true;
                    ((LinearLayout.LayoutParams) layoutParams).setMargins(marginLeftRight, marginTop, marginLeftRight, marginTopBottom);
                }else{
                    ((LinearLayout.LayoutParams) layoutParams).setMargins(marginLeftRight, 0, marginLeftRight, marginTopBottom);
                }
            }
            titleLyt.addView(ctrl);
        }
        addField(0, name, new FieldData(Constants.PropertyType.PT_STRING, null, ctrl, null, null, false, false, true, null));    
    }
   
    @Override
    public void createAppIconControl() {
        RelativeLayout layout = new RelativeLayout(_activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so the visible gap varies with screen density.
        params.setMargins(20, 40, 20, 40);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);

        // The subclass reapplies the height cap after a configuration change, such as rotation, by
        // recomputing it from device info.
        ImageView logo = new AppCompatImageView(_activity){
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                setAppIconMaxHeight(this);
            }
        };
        layout.addView(logo);
        // Any failure while configuring the image view is only printed. The layout is still added
        // to the panel, so the fetch below still runs.
        try {
            logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            setAppIconMaxHeight(logo);
            logo.setAdjustViewBounds(true);
            logo.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }catch (Exception e){
            e.printStackTrace();
        }

        _panel.add(layout);
        // Reads the Logo column of the Conference row whose Id is the current layout's event id,
        // through the master event's store.
        DAOInstanceData data = StoreMgr.getDevStore(Application.getMasterEventId()).getRowsForRawSQL("Select Logo From Conference Where Id = ?",new String[]{Integer.toString(_composite.GetLayout().getEventId())} );

        // With no matching row, or an empty, absent or literal "null" value, the layout stays on
        // screen with an empty image view.
        if(data.RecordList.size() >0) {
            String apkLogoUrl = ((DAOPropertyData)((DAOInstanceData) data.RecordList.elementAt(0)).DataList.elementAt(0)).Value;
            if (apkLogoUrl != null && apkLogoUrl.length()>0 && !apkLogoUrl.equals("null")){
                // Only relative paths and http or https URLs are fetched. Any other value leaves
                // the empty image view in place.
                if (apkLogoUrl.startsWith("./") || apkLogoUrl.startsWith("../") || apkLogoUrl.startsWith("http://") || apkLogoUrl.startsWith("https://")) {
                    // The cookie carries the outer layout as its second context. The callback
                    // finds the logo as child 0, which holds because the logo is the only view
                    // added to that layout.
                    ImageMgr.getImage(new Cookie("GET_IMAGE", "", layout,_composite.GetLayout().getEventId()), apkLogoUrl, new INotify() {
                        @Override
                        public void Notify(ExecutionContext ec, Response response) {
                            Cookie cookie = (Cookie) ec.getCookie();
                            RelativeLayout parentLayout = (RelativeLayout) cookie.getContext2();
                            ImageView imageView = (ImageView)parentLayout.getChildAt(0);

                            // A non-zero error code, a null response, or an empty byte array each
                            // hide the whole logo layout, leaving no blank gap in the panel.
                            if (response.getError().getErrorCode() == 0)
                            {
                                if(response != null){

                                    byte[] imageBytes = (byte[]) response.getRetObject();

                                    if (imageBytes != null && imageBytes.length != 0) {
                                        // decodeByteArray returns null for bytes it cannot decode.
                                        // In that case the view is cleared but the layout stays
                                        // visible.
                                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                        imageView.setImageBitmap(imageBitmap);

                                        imageView.invalidate();
                                    }else {
                                        parentLayout.setVisibility(View.GONE);
                                    }
                                }else {
                                    parentLayout.setVisibility(View.GONE);
                                }

                            }else {
                                parentLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }
        }
    }

    /**
     * Converts the APP_ICON_HEIGHT dp setting to pixels and caps the logo height at that value. It
     * is called both at creation and after each configuration change.
     */
    private void setAppIconMaxHeight(ImageView logoImgView) {
        int maxHeightIconImg = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.APP_ICON_HEIGHT);
        logoImgView.setMaxHeight(maxHeightIconImg);
    }


    //Override base create control to add field/data specific to ADD
    @Override
    public void createControl(String name, int type, String label, boolean showMandatory, boolean canEdit, boolean addView, int componentID, EnumOption[] options, IntRange range, int[] bounds, boolean vertical, String iconName, String validationData)
    {
        // Builds one editable or read-only field together with its label or icon and an optional
        // red asterisk, then registers it in record 0. When addView is false, only a FieldData
        // with null views, editEnabled false and the caller's canEdit is stored.
        LinearLayout llLabelMandatory = null;
        View ctrl = null;
        TextView lblMandatory = null;   
        ImageView iconLabel = null;
        boolean editEnabled = false;
        
        if (addView) {
            ctrl = createControlInternal(name, type, label, showMandatory, canEdit, componentID, options, range, bounds);
            // An icon name takes precedence over a text label. A blank or single-space name counts
            // as absent. For example, iconName "" with label "Name" gives a bold, theme-coloured,
            // upper-cased "Name:" label.
            if (iconName != null && !iconName.equals(" ") && iconName.length()>0) {
                llLabelMandatory = new LinearLayout(_activity); 
                llLabelMandatory.setOrientation(LinearLayout.HORIZONTAL);
                // If the drawable cannot be resolved, the exception goes to
                // RenvoliaException.InnerException and iconLabel stays null. llLabelMandatory is
                // still created but is only added to the panel on the icon path.
                try {
                    Drawable iconDrawable = _activity.getResources().getDrawable(ADDUtil.getResource(iconName));
                    iconLabel = new ImageView(_activity);
                    iconLabel.setAdjustViewBounds(true);
                    iconLabel.setImageDrawable(iconDrawable);
                    iconLabel.setLayoutParams(new LinearLayout.LayoutParams(fieldIconDimension, fieldIconDimension));
                }
                catch (Exception e){
                    RenvoliaException.InnerException(e);
                }
            } else if (label != null && !label.equals(" ") && label.length() > 0) {
                lblMandatory = new TextView(_activity);
                lblMandatory.setTypeface(lblMandatory.getTypeface(), Typeface.BOLD);
                lblMandatory.setTextColor(_themeColors.getColor("THEME_COLOR1"));
                lblMandatory.setAllCaps(true);
                // A checkbox carries its label itself, so ctrl must be a CheckBox for checkbox fields
                // and the separate label gets no text.
                if (type == Constants.PropertyType.PT_CHECKBOX) {
                    ((CheckBox) ctrl).setText(label);
                } else {
                    lblMandatory.setText(label + ":");
                }
                _composite.getCompositeType();
            }

            // Check if the field is supposed to be editable.        
            editEnabled = isFieldEditable(type, canEdit);
     
            // Special Handling to display check box
            if (type == Constants.PropertyType.PT_CHECKBOX) {
                // Checkbox fields skip the separate label entirely. The checkbox and, if
                // mandatory, an asterisk share a plain horizontal container. The cast requires the
                // checkbox to already have LinearLayout params.
                int leftmargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_LEFT_MARGIN);
                int rightmargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_RIGHT_MARGIN);
                ((LinearLayout.LayoutParams) ctrl.getLayoutParams()).setMargins(leftmargin, 0, rightmargin, 0);
                LinearLayout container = new LinearLayout(_activity);
                container.addView(ctrl);
                if (showMandatory) {
                    container.addView(getMandatoryField());
                } 
                _panel.add(container);
            } else {
                // Special Handling to display opt in label
                if (_composite.getCompositeType() == Constants.CompositeType.LOGIN && type != Constants.PropertyType.PT_PASSWORD) {
                    // On a LOGIN composite, every field except the password gets an HTML or text
                    // opt-in label placed above it. Its content is the global config value stored
                    // under key 2155.
                    View frmOptinLbl = super.createReadOnlyField(name, Constants.PropertyType.PT_HTML, null, options);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
                    int rightMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
                    int topMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(13);
                    layoutParams.setMargins(leftMargin, 0, rightMargin, 0);

                    String optinLabel = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2155");
                    if (frmOptinLbl instanceof WebView) {
                        // Masking with 0xffffff drops the alpha channel before formatting as six
                        // hex digits. For example, a theme colour of 0xFF336699 becomes "#336699"
                        // in the injected CSS.
                        String themeTextColor = String.format("#%06X", 0xffffff & _themeColors.getColor("THEME_COLOR1"));
                        String optinLabelHtml = "<html><head><style type=\"text/css\">"
                                + "body{color:" + themeTextColor + ";}"
                                + "</style></head>"
                                + "<body>"
                                + optinLabel
                                + "</body></html>";
                        ((WebView) frmOptinLbl).loadDataWithBaseURL(null,optinLabelHtml, "text/html", "utf-8", null);
                    } else {
                        TextView txtView = (TextView) frmOptinLbl;
                        txtView.setText(optinLabel);
                        txtView.setTextColor(_themeColors.getColor("THEME_COLOR1"));
                    }
                    frmOptinLbl.setLayoutParams(layoutParams);
                    _panel.add(frmOptinLbl);

                    // A weight of 0 on the panel's field manager stops it from taking extra
                    // vertical space once the opt-in label is present.
                    LinearLayout.LayoutParams layoutParamsCompositeContainerLayout = (LinearLayout.LayoutParams) _panel.getFieldManager().getLayoutParams();
                    layoutParamsCompositeContainerLayout.weight = 0;
                }
                
                // Editable mandatory fields get their label and an asterisk in one row. Fields
                // that are not editable, or not mandatory, fall to the plain label branch below.
                if (editEnabled && showMandatory) {
                    LinearLayout labelContainer = new LinearLayout(_activity);
                    if (iconLabel != null) {
                        if (llLabelMandatory != null) {
                            llLabelMandatory.addView(iconLabel);
                        }
                        iconLabel.setTag("fieldicon");
                    } else if (lblMandatory != null) {
                        labelContainer.addView(lblMandatory);
                        lblMandatory.setTag("label");
                    }
                    // getMandatoryField is called once per container because a view can have only
                    // one parent. An icon field therefore gets a separate asterisk inside
                    // llLabelMandatory.
                    labelContainer.addView(getMandatoryField());
                    if (llLabelMandatory != null) {
                        llLabelMandatory.addView(getMandatoryField());
                    }
                    // For editable text-like types, the label row is left out when the composite's
                    // FormInMaterialDesign flag is on, or when there is no text label. Other types
                    // add the label row only when no icon was made.
                    if (editEnabled && ((type == Constants.PropertyType.PT_STRING) || (type == Constants.PropertyType.PT_TEXT) || (type == Constants.PropertyType.PT_PASSWORD) || (type == Constants.PropertyType.PT_EMAIL) || (type == Constants.PropertyType.PT_PHONE) || (type == Constants.PropertyType.PT_URL) || (type == Constants.PropertyType.PT_FSATTACHMENT))) {
                        if (!_composite.getCDValue("FormInMaterialDesign", false) && lblMandatory != null) {
                            _panel.add(labelContainer);
                        }
                    } else if (iconLabel == null) {
                        _panel.add(labelContainer);
                    }
                } else if (!showSplProperty) {
                    // Any exception while setting icon or label margins is ignored, so the icon or
                    // label is still tagged and added.
                    if (iconLabel != null) {
                        try {
                            if (iconLabel.getLayoutParams() == null)
                                iconLabel.setLayoutParams(new LinearLayout.LayoutParams(fieldIconDimension, fieldIconDimension));
                            if (iconLabel.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                ((LinearLayout.LayoutParams) iconLabel.getLayoutParams()).setMargins(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_LEFT_MARGIN), 0, 0, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.Margin.LABEL_BOTTOM));
                            }
                        } catch (Exception e) {
                        }
                        if (llLabelMandatory != null) {
                            llLabelMandatory.addView(iconLabel);
                        }
                        iconLabel.setTag("fieldicon");
                    } else if (lblMandatory != null) {
                        try {
                            if (lblMandatory.getLayoutParams() == null)
                                lblMandatory.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            if (lblMandatory.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                ((LinearLayout.LayoutParams) lblMandatory.getLayoutParams()).setMargins(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_LEFT_MARGIN), 0, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_RIGHT_MARGIN), ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.Margin.LABEL_BOTTOM));
                            }
                        } catch (Exception e) {
                        }
                        // The same material-design rule applies here: editable text-like fields
                        // drop the separate label when FormInMaterialDesign is set. Every other
                        // field always shows it.
                        if (editEnabled && ((type == Constants.PropertyType.PT_STRING) || (type == Constants.PropertyType.PT_TEXT) || (type == Constants.PropertyType.PT_PASSWORD) || (type == Constants.PropertyType.PT_EMAIL) || (type == Constants.PropertyType.PT_PHONE) || (type == Constants.PropertyType.PT_URL) || (type == Constants.PropertyType.PT_FSATTACHMENT))) {
                            if (!_composite.getCDValue("FormInMaterialDesign", false))
                                _panel.add(lblMandatory);
                        } else {
                            _panel.add(lblMandatory);
                        }
                        lblMandatory.setTag("label");
                    }
                }

                // When showSplProperty is on, every field name must parse as an integer. A name
                // matches when it equals the composite's TP or TIP value, each of which defaults
                // to -1 when unset.
                if (showSplProperty && ((_composite.getCDValue("TP", -1) == Integer.parseInt(name)) || (_composite.getCDValue("TIP", -1) == Integer.parseInt(name)))) {
                    try {
                        if (ctrl.getLayoutParams() == null)
                            ctrl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        int space = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(13);
                        // With 13 dp as space, the TP control gets margins (0, 0, 0, space) and
                        // the TIP control gets (0, 0, space, space). This keeps a gap between the
                        // two in the horizontal _propContainer.
                        int rightMargin = ((_composite.getCDValue("TP", -1) == Integer.parseInt(name))) ? 0 : space;
                        if (ctrl.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                            ((LinearLayout.LayoutParams) ctrl.getLayoutParams()).setMargins(0, 0, rightMargin, space);
                        }
                    } catch (Exception e) {
                    }

                    // _propContainer exists only if init ran with showSplProperty true, which is
                    // the same flag that enables this branch.
                    _propContainer.addView(ctrl);
                } else {
                    // A null control is skipped entirely: nothing is added to the panel, but the
                    // field is still registered below.
                    if (ctrl != null) {
                        try {
                            if (ctrl.getLayoutParams() == null)
                                ctrl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            if (ctrl.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                                int leftmargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_LEFT_MARGIN);
                                int rightmargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_RIGHT_MARGIN);
                                int bottomMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.Margin.FIELD_BOTTOM);
                                ((LinearLayout.LayoutParams) ctrl.getLayoutParams()).setMargins(leftmargin, 0, rightmargin, bottomMargin);
                                // This resets the label's margins to a left indent only, replacing
                                // the right and bottom margins set earlier.
                                if (lblMandatory != null) {
                                    ((LinearLayout.LayoutParams) lblMandatory.getLayoutParams()).setMargins(leftmargin, 0, 0, 0);
                                }
                            }
                        } catch (Exception e) {
                        }

                        // With an icon, the control sits to the right of the icon in
                        // llLabelMandatory with a fixed 20 px left margin. This overrides the
                        // field margins just computed, and the whole row is added instead of the
                        // bare control.
                        if (iconLabel != null) {
                            ViewGroup.LayoutParams layoutParams = ctrl.getLayoutParams();
                            if (layoutParams instanceof LinearLayout.LayoutParams) {
                                ((LinearLayout.LayoutParams) layoutParams).setMargins(20, 0, 0, 0);
                            }
                            if (llLabelMandatory != null) {
                                llLabelMandatory.addView(ctrl);
                                _panel.add(llLabelMandatory);
                            }
                        } else {
                            _panel.add(ctrl);
                        }
                    }
                }
            }
            // After a view is built, canEdit is narrowed to the computed editability, so both
            // flags stored below agree.
            canEdit = editEnabled;
        }

        // Registered in record 0 under name. The label, control and icon row are kept so later
        // value, visibility and removal calls can reach them.
        addField(0, name, new FieldData(type, lblMandatory, ctrl, llLabelMandatory, null, editEnabled, canEdit, false, validationData));    
    }

    
    @Override
    public void createHeaderText() {
        // The header container is always added to the panel, even when there is no header text, so
        // its position in the panel is reserved.
        hdrtxtLyt = new LinearLayout(_activity);
        
        //Add if header text is valid
        String txt = _composite.getHeaderText();
        if (txt != null && txt.length() > 0)
        {
            TextView lblControl = new TextView(_activity);
            lblControl.setText(txt);
            lblControl.setGravity(Gravity.LEFT);
            // The 40 px padding is raw pixels, not dp.
            lblControl.setPadding(40, 40, 40, 40);
            hdrtxtLyt.addView(lblControl);
        }
        
        _panel.add(hdrtxtLyt);
    }
    
    @Override
    public void createCompositeHeader() {
        compTitleLyt = new LinearLayout(_activity);
        
        int pad = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
        compTitleLyt.setPadding(pad,pad,pad,pad);
        
        // The HTML view is created under id "-101" but registered under "-100", which is the id
        // setCompositeHeader writes to.
        View ctrl = createHTMLControl("-101", Constants.PropertyType.PT_HTML);

        ctrl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        compTitleLyt.addView(ctrl);
        
        compTitleLyt.setGravity(Gravity.LEFT);
        compTitleLyt.setBackgroundColor(Color.rgb(215, 195, 132)); 
        // An empty click listener makes the header clickable, so taps on it are consumed there and
        // do nothing.
        compTitleLyt.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
        });
        _panel.add(compTitleLyt);
        // Hidden until setCompositeHeader receives a non-empty title.
        compTitleLyt.setVisibility(View.GONE);
        
        addField(0, "-100", new FieldData(Constants.PropertyType.PT_HTML, null, ctrl, null, null, true, false, false, null));
        
    }
    
    
    @Override
    public void setCompositeHeader(String title)
    {
        // The value is written even when the title is null or empty. Visibility is only ever
        // switched on here, never back off.
        setValue(0, "-100", title);
        if (title != null && !title.equals("")) {
            compTitleLyt.setVisibility(View.VISIBLE);
        }
    }
    
    
    @Override
    public void createSectionHeader(String fieldName) {
        sectionHeaderLyt = new LinearLayout(_activity);
       
        int headerHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.FV_SECTION_HEADER_HEIGHT);
        int sectionHeaderBottomSpacing = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(6);
        // An empty name or "#" gives a zero-height header with no bottom spacing. The field is
        // still registered, so it can be looked up like any other.
        if(fieldName == "" || fieldName.length() == 0|| fieldName.equals("#")) {
            headerHeight = sectionHeaderBottomSpacing = 0;
        }
        LinearLayout.LayoutParams lpHeader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, headerHeight);
        lpHeader.bottomMargin = sectionHeaderBottomSpacing;
        
        sectionHeaderLyt.setLayoutParams(lpHeader);
        sectionHeaderLyt.setBackgroundColor(_themeColors.getColor("FORM_VIEW_SECTION_HEADER_BG_COLOR")); 
        // Names starting with "#" get no text. "#" itself is a zero-height bar, while a name such
        // as "#Info" keeps the full-height coloured bar with no label.
        if (fieldName != null && fieldName != "" && fieldName.length() > 0 && !fieldName.startsWith("#")) {
            TextView headerLbl = new TextView(_activity);
            headerLbl.setTextSize(ADDConstants.FieldSettings.FV_SECTION_FONTSIZE);
            headerLbl.setText(fieldName);
            headerLbl.setTextColor(Color.WHITE);
            headerLbl.setTypeface(headerLbl.getTypeface(), Typeface.BOLD);
            headerLbl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            int padding = 7;
            headerLbl.setPadding(padding, 0, 0, 0);
            
            sectionHeaderLyt.addView(headerLbl);
        }
        _panel.add(sectionHeaderLyt);
        // Starts hidden. setSectionHeader reveals it through showSectionHeader with record 0.
        sectionHeaderLyt.setVisibility(View.GONE);
        // Stored with type 0 and the layout itself as its control.
        addField(0, fieldName, new FieldData(0, null, sectionHeaderLyt, null, null, false, false, false,null));
    }
    
    @Override
    public void setSectionHeader(String sectionId, String iconId, String sectionName) {
        showSectionHeader(0, sectionId, iconId, sectionName);
    }
    
    @Override
    public void setFirstFieldStyle(String fieldId) {
        // The field id must already be registered in record 0. Only TextView controls are made
        // bold and resized. Other controls are left as they are.
        FieldData fieldData = (FieldData) ((Hashtable) _fieldData.elementAt(0)).get(fieldId);
        if (fieldData.field instanceof TextView) {
            TextView fieldName =(TextView)fieldData.field;
            fieldName.setTypeface(fieldName.getTypeface(), Typeface.BOLD);
            fieldName.setTextSize(ADDConstants.FieldSettings.FV_FIRST_FIELD_SIZE);
        }
    }
    
    /**
     * Returns a new red "*" view on every call, because createControl may need two asterisks for
     * one field and a view cannot have two parents.
     */
    private View getMandatoryField()
    {
        TextView mandatoryField = new TextView(_activity);
        mandatoryField.setText("*");
        mandatoryField.setGravity(Gravity.LEFT);
        mandatoryField.setTextColor(Color.RED);
        return mandatoryField;
    }
 
    @Override
    public String getValue(String id)
    {
        return getValue(0, id);
    }
    
    @Override
    public String getFormattedDateValueForSave(String id)
    {
        // Returns null when there is no record, when the id is unknown, or when the UI timestamp
        // is zero.
        if (_fieldData.size() <= 0)
            return null;

        FieldData fData = (FieldData) ((Hashtable) _fieldData.elementAt(0)).get(id);
        if (fData == null)
            return null;
        
        String timeStamp = "";                    
        // For UI-backed fields, the control must be a Button whose tag holds epoch milliseconds as
        // a string. Otherwise the stored data string is parsed as milliseconds.
        if (fData.useUIField && fData.field != null) {
            timeStamp = ((String)((Button)fData.field).getTag());
            if (Long.parseLong(timeStamp) == 0) // a zero timestamp means the value is not set
                return null;
            timeStamp = (String)((Button)fData.field).getTag();
        } else
            timeStamp = fData.data;

        String dateFormat="";
        // Types other than date, time and date-time keep an empty pattern, which formats to an
        // empty string.
        switch(fData.type)
        {
            case Constants.PropertyType.PT_DATE:
                dateFormat = "yyyy-MM-dd";
                break;
            case Constants.PropertyType.PT_TIME:
                dateFormat = "HH:mm";
                break;
            case Constants.PropertyType.PT_DATETIME:
                dateFormat = "yyyy-MM-dd HH:mm";
                break;
        }
        // get offset value
        int offset = TimeZone.getDefault().getOffset(Long.parseLong(timeStamp));

        // The default zone's offset at that instant is subtracted, because DateFormat formats in
        // the device zone, so the result is the UTC wall-clock time. For example, with PT_TIME, a
        // timestamp of 43,200,000 ms and a UTC+2 device: the offset is 7,200,000, the adjusted
        // value is 36,000,000 and the output is "12:00".
        int devPrefId = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetMCUseDeviceTZ();

        // When the event's global setting equals this device mode, the offset is forced to 0. The
        // same example then formats as device-local time, "14:00".
        final int devmode = 1;

        // if tz mode is device, set offset value to zero
        if (devPrefId == devmode)
            offset = 0;

        // Calculate adjusted time stamp for formatting
        long adjTimeStamp = Long.parseLong(timeStamp) - offset;
        //Format timestamp for save
        return (String)DateFormat.format(dateFormat, adjTimeStamp);
    }
    
    @Override
    public void setValue(String id, String data)
    {
        setValue(0, id, data);
    }

    @Override
    public void setTrackColor(DAOInstanceData daoNotes,int trackId){
        setTrackColor(daoNotes,String.valueOf(trackId));
    }

    @Override
    public void setValue(String id, byte[] data)
    {
        setValue(0, id, data);
    }
    
    @Override
    public void setValue(String id, byte[] data, int[] reqLayout,boolean keepAspectResoln) 
    {
      setValue(0, id, data,reqLayout, keepAspectResoln);
    }    

    @Override
    public boolean isDirty()
    {
        return dirty;
    }
    
    @Override
    public void setDirty(boolean bDirty)
    {
        // A never-dirty form ignores both setting and clearing, so isDirty keeps returning the
        // inherited flag's existing value.
        if (neverDirty) {
            return;
        }
        
        dirty = bDirty;
    }
    
    @Override
    public boolean removeField(String fieldName, String validationData)
    {
        // FieldToRemove returns null for an unknown field. In that case nothing is removed from
        // the panel and false is returned.
        View ctrl = FieldToRemove(0, fieldName, validationData);
        if (ctrl == null){
            return false;
        }
        _panel.remove(ctrl);
        return true;
    }

    /**
     * Overload that fixes the record index to 0, matching the single-record layout.
     */
    protected View FieldToRemove(String fieldName, String validationData)
    {
            return FieldToRemove(0, fieldName, validationData);
    }

    @Override
    public void makeTitleHeaderVisible(){
        // The header is only switched on from GONE. A header that was never built, or one set to
        // INVISIBLE, is left unchanged.
        if(titleHeaderLyt != null && titleHeaderLyt.getVisibility() == View.GONE){
            titleHeaderLyt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addActionPanel()
    {
        addActionPanel(_panel);     
    }
    
    @Override
    public void show()
    {
        
    }
    
    @Override
    public void resetValue(String id)
    {

    }
    
    @Override
    public void showError(String id, String errorDesc)
    {

    }

    @Override
    public boolean validateFields()
    {
        return true;
    }

    @Override
    public void createTimeZoneHeader() {

        String txt = _composite.getTzHeaderText();
        // Nothing is added when the composite has no time zone header text.
        if (txt != null && txt.length() > 0)
        {
            TextView lblControl = new TextView(_activity);
            lblControl.setText(txt);
            lblControl.setGravity(Gravity.CENTER);
            lblControl.setPadding(0, 40, 0, 10);
            // A weight of 0 keeps this header at its own height instead of sharing leftover space
            // in the panel.
            LinearLayout.LayoutParams textViewWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
            lblControl.setLayoutParams(textViewWeight);
            lblControl.setTextColor(_themeColors.getColor("THEME_COLOR1"));
            lblControl.setBackgroundColor(Color.WHITE);

            _panel.add(lblControl);
        }
    }

    // Helper to check if the field is for edit.
    private static boolean isFieldEditable(int fieldType, boolean canEdit)
    {
        // Editability needs canEdit and a type outside the listed group. For example, PT_STRING
        // with canEdit true gives true, while PT_PERCENTAGE gives false even when canEdit is true.
        boolean editEnabled = false;
        
        if (canEdit)
        {
            switch(fieldType)
            {
                case Constants.PropertyType.PT_OBJECT:
                case Constants.PropertyType.PT_OBJECTLIST:
                case Constants.PropertyType.PT_FILEBROWSE:
                case Constants.PropertyType.PT_BINARY:
                case Constants.PropertyType.PT_INLINE:
                case Constants.PropertyType.PT_INLINEATTACHMENTURL:
                case Constants.PropertyType.PT_ICONATTACHMENTURL:
                case Constants.PropertyType.PT_FSATTACHMENT:
                case Constants.PropertyType.PT_CATEGORY:
                case Constants.PropertyType.PT_PERCENTAGE:
                    break;
                default:
                    editEnabled = true;
            }
        }
       
        return editEnabled;
    }
}
