/*
 * Holds the POI list filter state (a list of selected category IDs, a name-search text and a type
 * string) and applies it to POI lists. Most changes end in postUpdate, which hands the filter
 * itself to an optional FilterChangeListener so the listener can re-read the state. Categories and
 * type move between screens through makeBundle and newInstance or setFilterFromIntent; the text is
 * not packed, so a rebuilt filter starts with empty text. filterList narrows a copy of a list by
 * categories or type and then by name, and the static sort orders a copy by a tab constant.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.PoisnewListTabFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PoisnewFilter {

    private static final String TAG = PoisnewFilter.class.getSimpleName();

    public static final String BUNDLE_CATS = "cats";
    public static final String BUNDLE_TEXT = "text";
    public static final String BUNDLE_TYPE = "type";


    /**
     * addCat does not check for an existing entry, so an ID can appear more than once.
     */
    private ArrayList<Integer> filterCats = new ArrayList<>();
    private String filterText = "";

    /**
     * Stays null until setType, setCat or a bundle provides it.
     */
    private String filterType;

    // interface that can be passed to responsible fragment
    private FilterChangeListener listener = null;
    /**
     * Built lazily from filterType on the first getTypeModel call and kept afterwards, so later
     * changes to filterType do not rebuild it.
     */
    private TypeModel typeModel;

    private CategoryDao cDao;

    public PoisnewFilter() {
        cDao = new CategoryDao();
    }

    public PoisnewFilter(FilterChangeListener listener) {
        this();
        this.listener = listener;
    }

    /**
     * create a new instance based on extras of the given intent
     * @param intent original intent
     */
    public static PoisnewFilter newInstance(Intent intent) {
        return PoisnewFilter.newInstance(intent.getExtras());
    }
    /**
     * create a new instance based on packaged bundle
     * @param bundle original bundle
     */
    public static PoisnewFilter newInstance(Bundle bundle) {

        // Created without a listener, so the postUpdate inside setFilterFromIntent notifies no
        // one; the caller attaches a listener afterwards.
        PoisnewFilter filter = new PoisnewFilter();

        filter.setFilterFromIntent(bundle);

        return filter;
    }

    /**
     * set listener from outside.
     */
    public void setOnChangeListener(FilterChangeListener listener) {
        this.listener = listener;
    }

    public void addCat(int cat){

        Log.d(TAG, "addCat(" + cat +")");
        // add category:
        filterCats.add(cat);

        postUpdate();
    }

    public void setType(String type) {
        Log.d(TAG, "setType():" + type);

        filterType = type;
    }

    /**
     * On both add and remove, filterType is replaced by the DAO's type for the toggled category.
     * When adding, the listener is notified twice: once in addCat and once at the end.
     */
    public void setCat(int cat, boolean isAdding) {

        Log.d(TAG, "setCat(" + cat + ", " + isAdding + ")");


        if (isAdding) {
            addCat(cat);
        } else {
            // remove category
            Log.d(TAG, "setCat before " + cat + ": " + filterCats.toString());
            // Arrays.asList boxes cat, so removeAll matches by value and drops every copy;
            // filterCats.remove(int) would remove by index instead.
            filterCats.removeAll(Arrays.asList(cat));
            Log.d(TAG, "setCat after " + filterCats.toString());
        }

        // set the required type
        filterType = cDao.getTypeByCategory(cat);

        Log.d(TAG, "filterType: " + filterType);

        postUpdate();
    }

    public void setFilterText(String filterText) {
        Log.d(TAG, "setFilterText(): " + filterText);
        this.filterText = filterText;
        postUpdate();
    }

    // call the current listener, indicating change
    private void postUpdate() {
        Log.d(TAG, "postUpdate()");
        // With no listener, changes are stored without notice.
        if(listener != null)
            this.listener.onChange(this);
    }

    /**
     * package filter categories and type into a bundle
     * @return Bundle
     */
    public Bundle makeBundle() {
        Bundle extras = new Bundle();

        // Only categories and type are packed. filterText is left out.
        extras.putIntegerArrayList(BUNDLE_CATS, filterCats);
        extras.putString(BUNDLE_TYPE, filterType);

        Log.d(TAG, "makeBundle() putting " + filterCats.toString() + ", " + filterType);

        return extras;
    }


    /**
     * load filter vars from bundle
     */
    public void setFilterFromIntent(Bundle extras) {
        Log.d(TAG, "setFilterFromIntent()");

        // The type is read only when a category list is present, so a bundle holding only a type
        // leaves both fields unchanged. postUpdate fires either way.
        if (extras != null && extras.getIntegerArrayList(BUNDLE_CATS) != null) {
            filterCats = extras.getIntegerArrayList(BUNDLE_CATS);

            filterType = extras.getString(BUNDLE_TYPE);
            Log.d(TAG, "received intent: " + filterCats.toString());
        }

        postUpdate();
    }

    public void printLog(String text) {
        Log.d(text, TAG + "->printLog() cats: " + filterCats.toString());

    }


    public ArrayList<Integer> getFilterCatIDs() {
        // Returns the live list, so changes made by the caller alter the filter.
        return filterCats;
    }

    /**
     * get list of available CategoryID to filter. this list is based on Type
     */
    public ArrayList<Integer> getAvailableCats() {
        // getTypeModel builds the TypeModel if needed, so this never works on a null model.
        return getTypeModel().getPoiCatIDs();
    }

    public String getFilterType() {
        return filterType;
    }

    public TypeModel getTypeModel() {

        if(typeModel == null) {
            typeModel = new TypeModel(filterType);
        }

        return typeModel;
    }

    public boolean doesCatApplyFilter(Integer catID) {
        boolean ret = Utils.isIntegerInArray(getFilterCatIDs(), catID);
        Log.d(TAG, "doesCatApplyFilter(" + catID + ") in " + getFilterCatIDs().toString() + ": " + ret);
        return ret;
    }

    public void clearFilter(String filterType) {
        // The parameter shadows the field and is matched against the bundle keys: "cats" clears
        // categories, "text" clears the text, and any other string clears both. A null argument
        // throws NullPointerException from the string switch.
        switch (filterType) {
            case BUNDLE_CATS:
                filterCats.clear();
                break;
            case BUNDLE_TEXT:
                filterText = "";
                break;
            default:
                filterCats.clear();
                filterText = "";
        }

        postUpdate();

    }

    public boolean isCatFiltered(Integer catID) {
        // An empty selection lets every category through. For example, with [] any ID gives true;
        // with [3, 5], 5 gives true and 4 gives false.
        return filterCats.size() == 0 || Utils.isIntegerInArray(filterCats, catID);
    }

    /**
     * filter given POI list by categories (or type) and by name text
     */
    public List<PoiModel2> filterList(List<PoiModel2> poiList) {
        // Works on a copy, so the iter.remove calls never touch the caller's list. Selected
        // categories take priority, and the type is used only when none are selected. Because
        // getTypeModel never returns null, the else branch always runs when the selection is
        // empty.
        List<PoiModel2> ret = new ArrayList<>(poiList);

        // filter by categories, if any are selected

        if(getFilterCatIDs().size() > 0) {
            Log.d(TAG, "filtering cats: " + getFilterCatIDs().toString());
            Iterator<PoiModel2> iter;

            for (iter = ret.listIterator(); iter.hasNext(); ) {
                PoiModel2 poi = iter.next();
                Integer catID = poi.getCatId();
                if(!getFilterCatIDs().contains(catID)) {
                    iter.remove();
                }
            }
        }
        // just filter by a type
        else if (getTypeModel() != null) {
            Iterator<PoiModel2> iter;

            for (iter = ret.listIterator(); iter.hasNext(); ) {
                PoiModel2 poi = iter.next();
                Integer catID = poi.getCatId();
                if(!Utils.isIntegerInArray(getTypeModel().getPoiCatIDs(), catID)) {
                    iter.remove();
                }
            }

        }

        // An empty text skips name filtering. Both sides are lowercased, so "pil" keeps a POI
        // named "Old Pillar".
        if (!filterText.equals("")) {

            Iterator<PoiModel2> iter = ret.listIterator();
            while (iter.hasNext()) {
                PoiModel2 poi = iter.next();
                if (!poi.getName().toLowerCase().contains(filterText.toLowerCase())) {
                    iter.remove();
                }
            }
        }

        Log.d(TAG, "Returning list of " + ret.size());
        return ret;
    }

    // 0 - name, 1 - distance, 2 - tripadvisor rate, 3 - thumb rate
    public static List<PoiModel2> sort(List<PoiModel2> poiList, int tabType) {
        Log.d(TAG, "orderPoiList() by tabType: " + tabType);
        List<PoiModel2> poiList2 = new ArrayList<>(poiList);
        // An empty input returns an empty copy straight away.
        if (poiList2.isEmpty()) return poiList2;

        if (tabType == PoisnewListTabFragment.POIS_TAB_AZ) {
            Collections.sort(poiList2, (a, b) -> {
                // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                // ones.
                return a.getName().compareTo(b.getName());
            });
        }
        else if (tabType == PoisnewListTabFragment.POIS_TAB_NEAREST) {
            Collections.sort(poiList2, (a, b) -> {
                // Ascending distance, so the nearest POI comes first.
                return a.getDistanceToUser().compareTo(b.getDistanceToUser());
            });
        }
        else if (tabType == PoisnewListTabFragment.POIS_TAB_TRIPADVISOR) {
            Collections.sort(poiList2, (a, b) -> {
                return b.getTripadvisorRate().compareTo(a.getTripadvisorRate());
            });
        }
        else if (tabType == PoisnewListTabFragment.POIS_TAB_THUMB_RATE) {
            Collections.sort(poiList2, (a, b) -> {
                return b.getThumbRate().compareTo(a.getThumbRate());
            });
        } else {
            // An unknown tab returns the copy unsorted.
            Log.e(TAG, "ERROR!!!!!!! unknown tabType: " + poiList2);
        }

        return poiList2;
    }



    // interface to implement method which is called when listener is updated.
    public interface FilterChangeListener {
        /**
         * Receives the filter itself, so the implementer reads categories, type and text from it.
         */
        void onChange(PoisnewFilter filter);
    }

}
