/*
 * Keeps the title and text as strings in the arguments and the OK callback in a field.
 * onCreateDialog builds an AlertDialog from them, and the OK button runs the callback when one is
 * set.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * A title, a text and an OK button (framework DialogFragment, shown with getFragmentManager()).
 */
public class InformationDialog extends DialogFragment {
    private static final String TAG = InformationDialog.class.getSimpleName();
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    public interface OkCallback {
        void onOk();
    }

    private OkCallback okCallback;

    public static InformationDialog newInstance(String title, String text) {
        InformationDialog dialog = new InformationDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Runs when OK is pressed.
     */
    public void setOkCallback(OkCallback okCallback) {
        // The callback is not kept in the arguments, so a dialog the system re-creates has none
        // and OK then only closes it.
        this.okCallback = okCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setMessage(getArguments().getString(ARG_TEXT))
                .setPositiveButton(R.string.action_button_ok, (dialog, which) -> {
                    if (okCallback != null) okCallback.onOk();
                })
                .create();
    }
}
