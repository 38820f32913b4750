/*
 * newInstance puts the help model into the arguments as a Serializable, and onCreateDialog reads
 * it back to fill a custom layout. The text is rendered from HTML with Utils.fromHtml. The photo
 * view is loaded with Glide from the photo media's URL, or hidden when there is none.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorbevio.turizmo.rinkodara.com.turizmogidas.GlideApp;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameHelpModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.MediaModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

/**
 * Shows a game task's help: its photo, when it has one, and its text (framework DialogFragment).
 */
public class HelpDialogFragment extends DialogFragment {
    private static final String TAG = HelpDialogFragment.class.getSimpleName();
    private static final String ARG_HELP = "help";

    public static HelpDialogFragment newInstance(GameHelpModel help) {
        HelpDialogFragment dialog = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_HELP, help);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GameHelpModel help = (GameHelpModel) getArguments().getSerializable(ARG_HELP);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_help, null);

        ((TextView) view.findViewById(R.id.help_text)).setText(Utils.fromHtml(help.getText()));

        ImageView photo = view.findViewById(R.id.help_photo);
        MediaModel photoMedia = help.getPhotoMedia();
        // Having no photo media and having a media with no URL both leave photoUrl null, which
        // hides the view.
        String photoUrl = photoMedia == null ? null : photoMedia.getAnyUrl();
        if (photoUrl != null) {
            // The no_photo drawable shows until the image loads, and centerCrop fills the view.
            GlideApp.with(getActivity()).load(photoUrl).placeholder(R.drawable.no_photo).centerCrop().into(photo);
        } else {
            photo.setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.core_help_title)
                .setView(view)
                .setPositiveButton(R.string.action_button_ok, null)
                .create();
    }
}
