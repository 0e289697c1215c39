/*
 * Shows a modal, untitled warning whose single accept button closes it, then reports the outcome
 * through NbbEvent2 under the event id passed to showDialog. showDialog creates the fragment only
 * when none with TAG is attached. The event id travels through the arguments bundle into
 * onCreateDialog. The accept button sets RESULT_OK and dismisses, and onDismiss sends userOption
 * with the event id, so closing through dismissDialog reports RESULT_CANCEL.
 */
package com.belvovio.freevideochat.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belvovio.freevideochat.R;
import com.belvovio.freevideochat.databinding.WarningDialogBinding;
import com.dralevo.util.NbbEvent2;

public class WarningDialog extends DialogFragment {


    public static final String TAG = "WarningDialog";
    public static final String ARG_PARAM_EVENT_ID = "event_id";

    public static final int    RESULT_OK     = 0;
    public static final int    RESULT_CANCEL = -1;
    private             String _eventId;
    /**
     * Stays RESULT_CANCEL unless the accept button is pressed before dismissal.
     */
    private int userOption = RESULT_CANCEL;
    private WarningDialogBinding _binding;

    public static WarningDialog newInstance(String eventId) {
        WarningDialog fragment = new WarningDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_EVENT_ID, eventId);
        fragment.setArguments(args);
        return fragment;
    }
    // Overrides
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getArguments() != null) {
            _eventId = getArguments().getString(ARG_PARAM_EVENT_ID);
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent background lets the layout supply its own look.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         _binding = WarningDialogBinding.inflate(getLayoutInflater());
        dialog.setContentView(_binding.getRoot());
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.dialog_container);


        _binding.btnAccept.setOnClickListener(view ->
        {
            // Set before dismissing because onDismiss reads userOption to report the result.
            userOption = RESULT_OK;
            dismissAllowingStateLoss();
        });

        // Back presses and outside touches cannot close it, so only the accept button or
        // dismissDialog end it.
        setCancelable(false);
        return dialog;
    }

    // Public methods
    public static void showDialog(FragmentManager fragmentManager, String eventId) {
        WarningDialog dialog = (WarningDialog) fragmentManager.findFragmentByTag(TAG);
        // An already attached instance is left as is, keeping its earlier event id.
        if(dialog == null) {
            dialog = WarningDialog.newInstance(eventId);
            dialog.showNow(fragmentManager, TAG);
        }
    }

    public static void dismissDialog(FragmentManager fragmentManager) {
        // Closing here skips the button, so the reported result is RESULT_CANCEL.
        WarningDialog dialog = (WarningDialog) fragmentManager.findFragmentByTag(TAG);
        if(dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    // Reports the user's choice for the event once the dialog closes
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Fires once per dismissal with the event id and the current userOption.
        NbbEvent2.getInstance().setEvent(_eventId, userOption);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
