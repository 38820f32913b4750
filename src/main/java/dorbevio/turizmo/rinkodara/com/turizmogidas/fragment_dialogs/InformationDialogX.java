/*
 * newInstance stores the title, text and icon resource in the arguments, and newWithDefaultIcon
 * supplies the platform info icon. onCreateDialog inflates a custom layout instead of using the
 * builder's title and message, so the icon and title sit in its own views. The OK button runs the
 * callback set with setOkCallback, if there is one.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

/**
 * An icon, a title (may be empty), a message and an OK button; the androidx dialog shown from
 * androidx fragments.
 */
public class InformationDialogX extends DialogFragment {
    private static final String TAG = InformationDialogX.class.getSimpleName();
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";
    private static final String ARG_ICON = "icon";
    /**
     * Used by newWithDefaultIcon and also as the fallback when the arguments hold no icon.
     */
    private static final int DEFAULT_ICON = android.R.drawable.ic_dialog_info;

    public interface OkCallback {
        void onOk();
    }

    private OkCallback okCallback;

    public static InformationDialogX newInstance(String title, String text, int drawableRes) {
        InformationDialogX dialog = new InformationDialogX();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_ICON, drawableRes);
        dialog.setArguments(args);
        return dialog;
    }

    public static InformationDialogX newWithDefaultIcon(String title, String text) {
        return newInstance(title, text, DEFAULT_ICON);
    }

    /**
     * Runs when OK is pressed.
     */
    public void setOkCallback(OkCallback okCallback) {
        // The callback is kept only in a field, so after the system re-creates the dialog OK just
        // closes it.
        this.okCallback = okCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException when the dialog was created without
        // arguments instead of through newInstance.
        Bundle args = requireArguments();
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_information_x, null);
        ((ImageView) view.findViewById(R.id.core_dialog_icon)).setImageResource(args.getInt(ARG_ICON, DEFAULT_ICON));
        String title = args.getString(ARG_TITLE);
        TextView titleView = view.findViewById(R.id.core_dialog_title);
        titleView.setText(title);
        // A null or empty title hides its view, so no empty title row is shown.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.core_dialog_message)).setText(args.getString(ARG_TEXT));

        // Uses the androidx AlertDialog with requireContext, matching the androidx DialogFragment
        // this class extends.
        return new AlertDialog.Builder(requireContext())
                .setView(view)
                .setPositiveButton(R.string.action_button_ok, (dialog, which) -> {
                    if (okCallback != null) okCallback.onOk();
                })
                .create();
    }
}
