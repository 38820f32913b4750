package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM;

/**
 * Takes a route's unlock code: OK hands it to the view model, which checks it with the API and
 * reports the result itself; "buy" opens the purchase; cancel only closes.
 */
public class UnlockCodeInputDialog extends DialogFragment {
    private static final String TAG = UnlockCodeInputDialog.class.getSimpleName();

    private UnlockCodeInputDialogVM viewModel;

    /**
     * For recreation by the fragment manager; such a dialog has no view model and closes.
     */
    public UnlockCodeInputDialog() {
    }

    public UnlockCodeInputDialog(UnlockCodeInputDialogVM viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (viewModel == null) {
            Log.d(TAG, "recreated without a view model, closing");
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_unlock_code, null);
        EditText codeInput = view.findViewById(R.id.unlock_code_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.core_unlock_code_title)
                .setView(view)
                .setPositiveButton(R.string.action_button_ok, (dialog, which) -> {
                    if (viewModel != null) viewModel.onUnlockCodeEntered(codeInput.getText().toString());
                })
                .setNegativeButton(R.string.action_button_cancel, null);
        if (viewModel != null && viewModel.getRoute() != null && viewModel.getRoute().purchaseCartLink != null) {
            builder.setNeutralButton(R.string.core_unlock_code_purchase, (dialog, which) -> viewModel.onPurchaseClicked());
        }
        return builder.create();
    }
}
