/*
 * Builds a fixed dialog with a title, a text and an OK button that only closes it, and takes no
 * input.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Tells the player that the task has help, reached from the help menu item (framework
 * DialogFragment).
 */
public class GameHasPoiHelpDialog extends DialogFragment {
    private static final String TAG = GameHasPoiHelpDialog.class.getSimpleName();

    public static GameHasPoiHelpDialog newInstance() {
        return new GameHasPoiHelpDialog();
    }

    public void show(FragmentManager manager) {
        // Uses the class's simple name as the fragment tag, so callers need not pick one.
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.core_game_has_help_title)
                .setMessage(R.string.core_game_has_help_text)
                .setPositiveButton(R.string.action_button_ok, null)
                .create();
    }
}
