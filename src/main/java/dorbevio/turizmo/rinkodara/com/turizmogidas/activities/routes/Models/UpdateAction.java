package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.Models;

import androidx.annotation.NonNull;

/**
 * One navigation step of the route screens: "routeList", "routeClick" or "poiClick", and whether it
 * was produced by a back press. Back moves the action one level up: poiClick -> routeClick ->
 * routeList.
 */
public class UpdateAction {
    private static final String TAG = UpdateAction.class.getSimpleName();

    public static final String ACTION_ROUTE_LIST = "routeList";
    public static final String ACTION_ROUTE_CLICK = "routeClick";
    public static final String ACTION_POI_CLICK = "poiClick";

    private String action;
    private boolean onBackPressed = false;

    public UpdateAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public boolean isOnBackPressed() {
        return onBackPressed;
    }

    public void setOnBackPressed(boolean onBackPressed) {
        this.onBackPressed = onBackPressed;
    }

    /**
     * Steps to the parent level. The route list is the top level and stays as it is.
     */
    public void moveActionUp() {
        switch (action) {
            case ACTION_POI_CLICK:
                action = ACTION_ROUTE_CLICK;
                break;
            case ACTION_ROUTE_CLICK:
                action = ACTION_ROUTE_LIST;
                break;
            default:
                action = ACTION_ROUTE_LIST;
                break;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "UpdateAction{action=" + action + ", onBackPressed=" + onBackPressed + "}";
    }
}
