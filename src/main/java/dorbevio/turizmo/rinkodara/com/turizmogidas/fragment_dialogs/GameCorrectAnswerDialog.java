/*
 * Shows a dialog confirming a correct game answer, with a green-tinted button that closes it. The
 * OK callback is not tied to the button. It runs from onDismiss, so it fires whenever the dialog
 * goes away, including a button click and any other dismissal.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;

public class GameCorrectAnswerDialog extends DialogFragment {
    private static final String TAG = "GameCorrectAnswerDialog";

    /**
     * Optional listener; when it is null, dismissal only logs.
     */
    private onOkClickListener callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_task_answ_ok_layout, container, false);

        // The shared layout contains a personage view that this dialog hides.
        v.findViewById(R.id.personageSuper).setVisibility(View.GONE); // hide personage

        Button button = v.findViewById(R.id.dialog_btn);

        // SRC_ATOP paints the color only over the background's existing pixels, so the button
        // keeps its shape and transparent areas.
        button.getBackground().setColorFilter(Color.parseColor("#67b252"), PorterDuff.Mode.SRC_ATOP);

        button.setOnClickListener(view -> {
            this.dismiss();
        });
        return v;
    }

    /**
     * A null activity is ignored quietly, so callers need not check it first.
     */
    public void show(Activity activity){
        if (activity != null) {
            super.show(activity.getFragmentManager(), "corrcetAnswDialog");
        }
    }

    public interface onOkClickListener{
        void onOkClick();
    }

    public void setOnOkClickListener(onOkClickListener callback){
        this.callback = callback;
    }

    /**
     * The listener is called here rather than in the click handler, so the game continues after
     * any kind of dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss()");
        if(callback != null) callback.onOkClick();
    }
}
