/*
 * newInstance keeps the message resource in the arguments and the two callbacks in fields.
 * onCreateDialog uses that message, or the default text when it is 0 or missing. It wires Try
 * again to the try callback and Cancel to the cancel callback, and onCancel covers the ways of
 * cancelling the dialog without a button.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * Tells that the internet is needed, with "try again" and "cancel" (framework DialogFragment,
 * shown with getFragmentManager()). Cancel, back or a tap outside run the cancel callback.
 */
public class NoInternetDialog extends DialogFragment {
    private static final String TAG = NoInternetDialog.class.getSimpleName();
    private static final String ARG_MESSAGE = "message";

    public interface TryCallback {
        void onTry();
    }

    public interface CancelCallback {
        void onCancel();
    }

    private TryCallback tryCallback;
    private CancelCallback cancelCallback;

    /**
     * @param messageRes the message, e.g. why the internet is needed
     */
    public static NoInternetDialog newInstance(int messageRes, TryCallback tryCallback, CancelCallback cancelCallback) {
        NoInternetDialog dialog = new NoInternetDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageRes);
        dialog.setArguments(args);
        // The callbacks live only in fields, so a dialog the system re-creates has neither and
        // both buttons then only close it.
        dialog.setTryCallback(tryCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }

    public void setTryCallback(TryCallback tryCallback) {
        this.tryCallback = tryCallback;
    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments or no stored message give 0, which selects core_no_internet_text
        // below.
        int messageRes = getArguments() == null ? 0 : getArguments().getInt(ARG_MESSAGE, 0);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.core_no_internet_title)
                .setMessage(messageRes != 0 ? messageRes : R.string.core_no_internet_text)
                .setPositiveButton(R.string.core_try_again, (dialog, which) -> {
                    if (tryCallback != null) tryCallback.onTry();
                })
                .setNegativeButton(R.string.action_button_cancel, (dialog, which) -> {
                    if (cancelCallback != null) cancelCallback.onCancel();
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back presses and outside taps arrive here, while the Cancel button calls the callback
        // from its own listener.
        if (cancelCallback != null) cancelCallback.onCancel();
    }
}
