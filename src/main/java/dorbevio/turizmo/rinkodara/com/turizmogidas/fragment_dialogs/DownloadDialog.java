/*
 * Keeps the byte count in the arguments and the callback in a field set with setCallback.
 * onCreateDialog turns the bytes into a readable size and puts that into the message.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * Asks to confirm a route download of the given size (framework DialogFragment). OK runs the
 * callback; cancel only closes.
 */
public class DownloadDialog extends DialogFragment {
    private static final String TAG = DownloadDialog.class.getSimpleName();
    private static final String ARG_BYTES = "bytes";

    public interface Callback {
        void onConfirmed();
    }

    private Callback callback;

    public static DownloadDialog newInstance(long bytes) {
        DownloadDialog dialog = new DownloadDialog();
        Bundle args = new Bundle();
        args.putLong(ARG_BYTES, bytes);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The callback is not kept in the arguments, so a re-created dialog has none until this is
     * called again, and OK then only closes it.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Utils.bytesToReadableString turns the raw count into the text passed as the message's
        // format argument.
        String size = Utils.bytesToReadableString(getArguments().getLong(ARG_BYTES));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.core_download_title)
                .setMessage(getString(R.string.core_download_text, size))
                .setPositiveButton(R.string.action_button_ok, (dialog, which) -> {
                    if (callback != null) callback.onConfirmed();
                })
                .setNegativeButton(R.string.action_button_cancel, null)
                .create();
    }
}
