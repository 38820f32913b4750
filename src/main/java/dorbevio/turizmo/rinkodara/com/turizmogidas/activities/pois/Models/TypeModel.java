package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * One main POI type ("poi", "education", "accommodation", "feeding", "leisure", "excursions"),
 * made of the categories whose cat_type is that type. A null type stands for all POIs: its
 * categories are every category in use.
 */
public class TypeModel {

    private final String type;

    public TypeModel(String type) {
        this.type = type;
    }

    /**
     * One model per type, in the given order. With onlyWithCategories, types that have no category
     * in the database are left out.
     */
    public static List<TypeModel> fromStringArray(String[] types, boolean onlyWithCategories) {
        List<TypeModel> list = new ArrayList<>();
        for (String type : types) {
            TypeModel model = new TypeModel(type);
            if (onlyWithCategories && model.getPoiCatIDs().isEmpty()) continue;
            list.add(model);
        }
        return list;
    }

    /**
     * The localized title of a type; an unknown type is shown as it is.
     */
    public static String getTypeTitle(Context context, String type) {
        if (type == null) return context.getString(R.string.type_title_all);
        switch (type) {
            case "poi":
                return context.getString(R.string.type_title_poi);
            case "education":
                return context.getString(R.string.type_title_education);
            case "accommodation":
                return context.getString(R.string.type_title_accommodation);
            case "feeding":
                return context.getString(R.string.type_title_feeding);
            case "leisure":
                return context.getString(R.string.type_title_leisure);
            case "excursions":
                return context.getString(R.string.type_title_excursions);
            default:
                return type;
        }
    }

    public String getType() {
        return type;
    }

    /**
     * The ids of this type's categories, read from the database on each call; for the null type,
     * every category id in use.
     */
    public ArrayList<Integer> getPoiCatIDs() {
        CategoryDao categoryDao = new CategoryDao();
        if (type == null) return categoryDao.getAllCatIds();
        return categoryDao.getCatIdsByType(type);
    }
}
