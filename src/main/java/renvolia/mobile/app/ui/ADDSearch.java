/*
 * Builds a search bar (a Material text field plus a search icon) tinted with the container's first
 * theme colour, and forwards the typed text to the owning Search composite. The constructor
 * inflates and styles the views. init() registers local SQL and group metadata with the offline
 * helper for the instant-search and free-search filter ids. render() attaches the listeners and
 * adds the bar to the panel, so it must run after construction. getValue() answers property
 * queries from the composite with the current phrase or instant-search state.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.composite.IDevSearch;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Search;
import renvolia.mobile.framework.ui.TableView;

import com.tordetec.MTS2023.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class ADDSearch extends ADDComposite implements IDevSearch {
    LayoutInflater inflater;
    LinearLayout searchControl;
    TextInputEditText searchBox;
    ImageView searchBtn;
    String searchKey = "";
    boolean isInstantOn = false;
    boolean isfreeSearch = false;
    int instantSearchFilter,searchType;
    String instantSearchSQL;

    public ADDSearch(IDevContainer container) {
        super(container, 9);
        // The layout is inflated with no parent, so the layout params are built and set explicitly
        // below.
        inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchControl = (LinearLayout) inflater.inflate(ADDConstants.CustomR.layout.seachcontrol(), null);
        // Full width with weight 1, and a height of 40dp converted to pixels for the device
        // density.
        LinearLayout.LayoutParams search_container_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40), 1);
        int marginSize=((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
        int marginTopSize=((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
        // Margins are 10dp left and right and 5dp top and bottom, each converted to pixels.
        search_container_params.setMargins(marginSize, marginTopSize, marginSize, marginTopSize);
        searchControl.setLayoutParams(search_container_params);
        searchControl.setBackgroundColor(Color.WHITE);
        TextInputLayout searchInputLayout=searchControl.findViewById(R.id.searchInputLayout);
        // The layout's floating hint is turned off so the plain hint set on the edit box below is
        // the one shown.
        searchInputLayout.setHintEnabled(false);
        searchInputLayout.setBoxStrokeWidth( ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(2));
        searchBox = (TextInputEditText)searchControl.
                findViewById(ADDConstants.CustomR.id.search_editbox());
        searchBox.setHint("Search");
        searchBox.setHintTextColor(((ADDContainer) container).themeColors.getColor("THEME_COLOR1"));
        searchBtn = (ImageView) searchControl.
                findViewById(ADDConstants.CustomR.id.image_btn_search());
        searchBtn.setColorFilter(((ADDContainer) container).themeColors.getColor("THEME_COLOR1"));
        // Focused, unfocused, enabled and disabled all map to the same theme colour, so the box
        // stroke and hint keep that colour in whichever listed state matches first.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_enabled},
                new int[]{-android.R.attr.state_enabled},
        };
        int  colors[] = new int[]{
            ((ADDContainer) container).themeColors.getColor("THEME_COLOR1"),
                ((ADDContainer) container).themeColors.getColor("THEME_COLOR1"),
                ((ADDContainer) container).themeColors.getColor("THEME_COLOR1"),
                ((ADDContainer) container).themeColors.getColor("THEME_COLOR1")
        };
        ColorStateList myColorStateList = new ColorStateList(states, colors);
        searchInputLayout.setBoxStrokeColorStateList(myColorStateList);
        searchInputLayout.setDefaultHintTextColor(new ColorStateList(states, colors));



    }

    public void init(int searchType) {
        this.searchType = 1;
    }
    public void init() {

        // Header focus is removed only when the composite reports type 9.
        if(_composite.getCompositeType() == 9){
            removeFocusFromLayoutHeader();
        }
        // Both properties default to off (-1 and false), so a missing InstantSearchFilter skips
        // the registration below, which needs a positive id.
        instantSearchFilter = _composite.getCDValue("InstantSearchFilter", -1);
        isfreeSearch = _composite.getCDValue("FreeSearch", false);
        if (instantSearchFilter > 0) {
            // The instant filter is given LocalSQLBB, while the free-search filter below is given
            // LocalSQL; both share the same group metadata.
            Application.getTheOfflineHelper().setLocalSQL(instantSearchFilter, _composite.getDAOADTComposite().LocalSQLBB);
            Application.getTheOfflineHelper().setGroup(instantSearchFilter, (DAOADTGroup) _composite.getDAOADTComposite().Meta);
        }

        int filteridforfree = ((Search) _composite).getFilterForFree();
        if (filteridforfree > 0) {
            Application.getTheOfflineHelper().setLocalSQL(filteridforfree, _composite.getDAOADTComposite().LocalSQL);
            Application.getTheOfflineHelper().setGroup(filteridforfree, (DAOADTGroup) _composite.getDAOADTComposite().Meta);
        }
    }
    public void render() {
        // Typed input is capped at 50 characters.
        searchBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // The listener acts only on ACTION_UP, so one press of Enter or Search triggers one search
        // instead of one for key-down and one for key-up; other keys return false and are handled
        // normally.
        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Search when the "enter" or "search" key is released
                if ((event.getAction() == KeyEvent.ACTION_UP) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    ((Search)_composite).search(searchBox.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Tapping the icon runs the same search with the current text.
        searchBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ((Search)_composite).search(searchBox.getText().toString());
            }
        });
        _panel.add(searchControl);
    }
    /**
     * These overrides report no validation, report the control as never dirty, and ignore setDirty
     * and setValue.
     */
    public boolean validateFields() {
        return false;
    }

    public boolean isDirty() {
        return false;
    }

    public void setDirty(boolean isDirty) {
    }

    public void setValue(String key, String value) {
    }
    public String getValue(String key) {
        // The phrase is re-read from the box on every call, so it reflects the latest text.
        searchKey=searchBox.getText().toString();
        if (isfreeSearch) {
            searchKey = TableView.getSearchPhrase(searchKey, false, isInstantOn);
        }
        // Key "-1" gives the phrase, key 501 gives the instant filter id only while instant search
        // is on, the instant-on property gives "1" or "0", and any other key gives null.
        if (key.equals("-1")) {
            return searchKey;
        } else if (isInstantOn == true && key.equals(Integer.toString(501))) {
            return Integer.toString(instantSearchFilter);
        } else if (key.equals(Integer.toString(Constants.Property.PROPID_DUMMY_IS_INSTANT_ON))) {
            if (isInstantOn == true) {
                return "1";
            } else {
                return "0";
            }

        }
        return null;
    }
    public boolean isInstantOn() {
        return isInstantOn;
    }
}
