/*
 * Shows a login choice dialog whose two buttons each start LoginActivity with a login type under
 * the intent extra "type" and then close the dialog, while the cancel button only closes it.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.LoginActivity;

/**
 * Asks a guest to log in: the Facebook and Google buttons start LoginActivity with that login
 * type (framework DialogFragment, shown with getFragmentManager()).
 */
public class SocialRegisterDialogFragment extends DialogFragment {
    private static final String TAG = SocialRegisterDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog builder becomes the view's container
        // through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_social_register, null);
        view.findViewById(R.id.social_register_facebook).setOnClickListener(v -> startLogin(LoginActivity.TYPE_FB));
        view.findViewById(R.id.social_register_google).setOnClickListener(v -> startLogin(LoginActivity.TYPE_GOOGLE));
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setNegativeButton(R.string.action_button_cancel, null)
                .create();
    }

    private void startLogin(int type) {
        Log.d(TAG, "startLogin(" + type + ")");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
        // Closes the dialog once the login screen is launched, so returning from that screen does
        // not show the choice again.
        dismiss();
    }
}
