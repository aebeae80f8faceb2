/*
 * Wraps a device search control. LoadCompData reads the search mode and two alternate filter ids
 * from component data, and Render runs the base render, loads those settings, then calls init and
 * render on the IDevSearch before marking loading complete. Search text goes to the layout cell
 * through search, and getValue mostly delegates to the device control.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.composite.IDevSearch;
import renvolia.mobile.framework.serialization.DAOADTComposite;

import java.util.Vector;

public class Search extends Composite {
	protected IDevSearch _devSearch;
    Vector condList;
    int filterForTag;
    int searchType;
    int filterToRun;

    /**
     * Filled from AltFilter2 and -1 when that setting is absent; getValue reads the setting again
     * rather than this field.
     */
    private int filterForFree;

    public int getFilterForFree() {
        return filterForFree;
    }

    public void setFilterForFree(int filterForFree) {
        this.filterForFree = filterForFree;
    }

    public Search(){
        super();
    }

    public Search(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite){
        super(layout, layoutCell, daoADTComposite);
    }

    @Override
    public  Composite Clone(Layout layout, LayoutCell layoutCell){
        Search composite = new Search();

        composite._daoADTComposite = _daoADTComposite;
        composite._layout = layout;
        composite._layoutCell = layoutCell;
        return composite;
    }

    @Override public void Reset()
    {
    }

    @Override public void New()
    {
    }

    @Override public void Load(Cookie cookie, int mode)
    {
    }

    @Override public void Load2(Cookie cookie, String srchStr)
    {
    }
    @Override public void setValue(String key, String value) {

    }


    @Override public void LoadCompData()
    {
        // SearchCmd defaults to freeglobal, which, like any value other than the three tested
        // below, leaves searchType unchanged.
        String cdvalue = getCDValue("SearchCmd", "freeglobal");
        filterForTag = getCDValue("AltFilter", -1);
        filterForFree = getCDValue("AltFilter2", -1);

        if ("free".equals(cdvalue))
            searchType = Constants.SearchType.Free;
        else if ("freewithtag".equals(cdvalue))
            searchType = Constants.SearchType.FreeWithTag;
        else if ("structured".equals(cdvalue))
            searchType = Constants.SearchType.Structured;



    }

    @Override public void Render(Vector theContexts)
    {
        super.Render(theContexts);

        LoadCompData();

        // _devSearch is set only here, and getValue uses it on every call, so getValue needs
        // Render to have run first.
        _devSearch = (IDevSearch)getDevComposite();

        _devSearch.init();
        _devSearch.render();

        setLoadCompleted();
    }

    public void search(String search)
    {
        _layoutCell.Notify(20, "-1", search, "");
    }

    public String getValue(String secId)
    {

        // When the device control is not instant-on, key 501 answers with the AltFilter2 setting,
        // read afresh and written as a decimal string, which defaults to "-1"; every other case
        // defers to the device control.
        if (!_devSearch.isInstantOn()  && secId.equals(Integer.toString(501))) {
            return Integer.toString(getCDValue("AltFilter2", -1));
        }
        else {
            return _devSearch.getValue(secId);
        }

    }
}
