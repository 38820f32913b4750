package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's screen fragments (lists, details, maps); logs their lifecycle under the
 * subclass name.
 */
public class TourismFragment extends Fragment {

    private String fragmentTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(fragmentTag(), "TourismFragment.onCreate()");
    }

    @Override
    public void onDestroy() {
        Log.d(fragmentTag(), "TourismFragment.onDestroy()");
        super.onDestroy();
    }
}
