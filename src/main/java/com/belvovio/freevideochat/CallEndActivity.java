/*
 * Shows the end-of-call screen: it displays a duration string passed in the launching intent,
 * loads a native ad into the screen's ad container and offers two actions. The continue button
 * shows an interstitial ad and then closes the screen, and the interval flag is passed through to
 * the ad helper. The report button opens a confirmation dialog whose answer comes back through an
 * NbbEvent2 event keyed by a fresh id. A confirmed report either calls the block API or, when
 * Constant.isBlockingAllow is false, only shows a success message.
 */
package com.belvovio.freevideochat;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belvovio.freevideochat.databinding.ActivityCallEndBinding;
import com.belvovio.freevideochat.dialogs.ReportUserDialog;
import com.belvovio.freevideochat.retro_api.ApiClient;
import com.belvovio.freevideochat.retro_api.InterfaceCalling;
import com.dralevo.ads.NbbInterstitialAd;
import com.dralevo.ads.NbbNativeAd;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallEndActivity extends AppCompatActivity {

    public static final String ARG_PARAM_DURATION = "duration";
    private ActivityCallEndBinding _binding;
    private String _duration;

    private NbbInterstitialAd nbbInterstitialAd;
    private NbbNativeAd nbbNativeAd;
    private String _reportUserEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _binding = ActivityCallEndBinding.inflate(getLayoutInflater());
        setContentView(_binding.getRoot());

        // The duration arrives as text under ARG_PARAM_DURATION; a missing or empty value closes
        // the screen.
        _duration = getIntent().getStringExtra(ARG_PARAM_DURATION);
        if (_duration == null || _duration.isEmpty()) {
            finish();
        }

        _binding.txtDuration.setText(_duration);

        _binding.btnContinueCall.setOnClickListener(view -> runWithInterstitialAds(this::finish, true));
        _binding.btnReportEndCallUI.setOnClickListener(view -> showReportDialog(getString(R.string.report_user_message)));

        nbbInterstitialAd = NbbInterstitialAd.getInstance(this, getString(R.string.admob_interstitial), 3);
        getLifecycle().addObserver(nbbInterstitialAd.lifecycleObserver);

        nbbNativeAd = NbbNativeAd.getInstance(this, getString(R.string.admob_native));
        getLifecycle().addObserver(nbbNativeAd.lifecycleObserver);
        // A null load result is skipped. True puts the ad into adContainerEndCall, and false only
        // logs, so the container stays empty.
        nbbNativeAd.loadAd(true).observe(this, isLoaded -> {
            if (isLoaded == null) return;
            if (isLoaded) {
                nbbNativeAd.showAd(_binding.adContainerEndCall);
            } else {
                NbbLog.i("Ad load failed or premium member");
            }
        });
    }

    private void showReportDialog(String message) {
        // Each opening of the dialog gets a new event id. The observer is attached before the
        // dialog is shown and listens only to this id, so it receives this dialog's answer.
        _reportUserEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(_reportUserEventId).observe(CallEndActivity.this, data -> {
            if (data == null) return;
            // RESULT_YES: the user confirmed the report in the dialog
            if (NbbEvent2.getInt(data) == ReportUserDialog.RESULT_YES) {
                if (Constant.isBlockingAllow) {
                    submitReport();
                } else {
                    Toast.makeText(CallEndActivity.this, getResources().getString(R.string.report_user_success_message), Toast.LENGTH_SHORT).show();
                }
            }
        });
        ReportUserDialog.showDialog(getSupportFragmentManager(), _reportUserEventId, message);
    }

    void submitReport() {
        InterfaceCalling apiInterface = ApiClient.getClient().create(InterfaceCalling.class);
        // Sends the stored Constant.userID together with this device's ANDROID_ID. The request
        // runs asynchronously, and the user sees report_success_msg whichever way it ends.
        Call<VideoCallUserModel> call = apiInterface.blockedUser(Constant.userID, Constant.getDeviceId(CallEndActivity.this));
        call.enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                Toast.makeText(CallEndActivity.this, getString(R.string.report_success_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                Toast.makeText(CallEndActivity.this, getString(R.string.report_success_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows an interstitial and then continues whether or not one appeared. A null result is
     * ignored, so the runnable runs only after a true or false result arrives.
     */
    private void runWithInterstitialAds(Runnable runnable, boolean withInterval) {
        nbbInterstitialAd.showAd(this, withInterval).observe(this, isShown -> {
            if (isShown == null) return;
            if (isShown) {
                NbbLog.i("Ad showed successfully and continue with app flow");
            } else {
                NbbLog.i("Ad load failed or premium member and continue with app flow");
            }
            // Posting to a new Handler defers the runnable to a later message on the current
            // thread's looper instead of running it inside the observer callback.
            if (runnable != null) new Handler().post(runnable);
        });
    }
}
