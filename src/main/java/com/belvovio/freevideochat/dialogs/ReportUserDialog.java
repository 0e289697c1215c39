/*
 * Shows a modal, untitled report prompt with a message and six reason checkboxes, then publishes
 * the user's answer through NbbEvent2 under an event id. showDialog builds the fragment via
 * newInstance only when none with TAG is attached, and the arguments bundle carries the event id
 * and message into onCreateDialog. The Yes and No buttons store RESULT_YES or RESULT_NO in
 * userOption and dismiss. onDismiss sends that value with the event id, so a close through
 * dismissDialog reports RESULT_CANCEL.
 */
package com.belvovio.freevideochat.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belvovio.freevideochat.R;
import com.belvovio.freevideochat.databinding.ReportUserDialogBinding;
import com.dralevo.util.NbbEvent2;

public class ReportUserDialog extends DialogFragment {


    public static final String TAG = "ReportUserDialog";
    public static final String ARG_PARAM_EVENT_ID = "event_id";
    public static final String  ARG_PARAM_MESSAGE    = "message";

    public static final int RESULT_NO = 0;
    public static final int RESULT_YES = 1;
    public static final int RESULT_CANCEL = -1;
    private  String _eventId;
    private  String _message;
    /**
     * Starts as RESULT_CANCEL so any dismissal not caused by a button reports a cancel.
     */
    private int userOption = RESULT_CANCEL;
    private ReportUserDialogBinding _binding;

    public static ReportUserDialog newInstance(String eventId, String message) {
        ReportUserDialog fragment = new ReportUserDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_EVENT_ID, eventId);
        args.putString(ARG_PARAM_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }
    // Overrides
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Values come from the arguments bundle, which the framework keeps when it recreates the
        // fragment, so they survive recreation.
        if (getArguments() != null) {
            _eventId = getArguments().getString(ARG_PARAM_EVENT_ID);
            _message = getArguments().getString(ARG_PARAM_MESSAGE);
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout draw its own shape without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _binding = ReportUserDialogBinding.inflate(getLayoutInflater());
        dialog.setContentView(_binding.getRoot());
        // Set after setContentView: the width fills the screen and the height follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.findViewById(R.id.dialog_container);

        _binding.txtReportMessage.setText(_message);

        _binding.btnYes.setOnClickListener(view ->
        {
            //check if any option selected
            if(isAnyReasonChecked())
            {
                userOption = RESULT_YES;
                dismissAllowingStateLoss();
            }
            else
            {
                Toast.makeText(requireContext(),getString(R.string.select_report_reason),Toast.LENGTH_SHORT).show();
            }
        });
        _binding.btnNo.setOnClickListener(view ->
        {
            userOption = RESULT_NO;
            dismissAllowingStateLoss();
        });


        // Back presses and outside touches do not close it, so only the buttons or dismissDialog
        // end it.
        setCancelable(false);
        return dialog;
    }

    private boolean isAnyReasonChecked() {
        // True as soon as one box is checked; for example, with only chk4 checked the result is
        // true.
        return _binding.chk1.isChecked() ||
                _binding.chk2.isChecked() ||
                _binding.chk3.isChecked() ||
                _binding.chk4.isChecked() ||
                _binding.chk5.isChecked() ||
                _binding.chk6.isChecked();
    }

    // Public methods
    public static void showDialog(FragmentManager fragmentManager, String eventId, String message) {
        // If a dialog with TAG is already attached, nothing happens, and that dialog keeps its
        // original event id even when a different one is passed here.
        ReportUserDialog dialog = (ReportUserDialog) fragmentManager.findFragmentByTag(TAG);
        if(dialog == null) {
            dialog = ReportUserDialog.newInstance(eventId,message);
            // showNow commits synchronously, so a following findFragmentByTag already finds this
            // instance and a second call is ignored.
            dialog.showNow(fragmentManager, TAG);
        }
    }

    public static void dismissDialog(FragmentManager fragmentManager) {
        ReportUserDialog dialog = (ReportUserDialog) fragmentManager.findFragmentByTag(TAG);
        if(dialog != null) {
            // No button choice is made here, so onDismiss reports RESULT_CANCEL unless a button
            // set userOption first.
            dialog.dismissAllowingStateLoss();
        }
    }

    // Reports the user's choice for the event once the dialog closes
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // One setEvent call per dismissal, carrying whatever userOption holds at that moment.
        NbbEvent2.getInstance().setEvent(_eventId, userOption);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
