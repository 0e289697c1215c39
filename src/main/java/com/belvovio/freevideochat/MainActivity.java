/*
 * Shows the start screen and walks the user through guide pages before a video call can begin.
 * tryToPassThroughAllStepsOnCheckingList picks the visible page from two stored preferences (terms
 * accepted, first-time start) and the in-memory isCallingStarted flag; it runs in onResume and
 * after each guide button. Dialogs and VideoCallActivity send their results back through NbbEvent2
 * events keyed by fresh ids and observed against this activity's lifecycle. Start shows the
 * warning dialog once per activity instance, then launches VideoCallActivity; on return the
 * call-duration page stays until Continue, which first goes through an interstitial ad.
 */
package com.belvovio.freevideochat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.belvovio.freevideochat.databinding.ActivityMainBinding;
import com.belvovio.freevideochat.dialogs.ReportUserDialog;
import com.belvovio.freevideochat.dialogs.WarningDialog;
import com.belvovio.freevideochat.nbbpreference.AppPref;
import com.belvovio.freevideochat.retro_api.ApiClient;
import com.belvovio.freevideochat.retro_api.InterfaceCalling;
import com.dralevo.ads.NbbBannerAd;
import com.dralevo.ads.NbbInterstitialAd;
import com.dralevo.ads.NbbNativeAd;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * The Application Opens from this MainActivity
 * This Activity Redirect to VideoCallActivity when user accept the Conditions
 */
public class MainActivity extends AppCompatActivity {
    private ActivityMainBinding _binding;
    /**
     * Kept as a field so onDestroy can clear its spans, including the click handler.
     */
    private SpannableStringBuilder _spanTxt;
    private AppPref _appPref;
    /**
     * True from the launch of VideoCallActivity until Continue on the call-end page; while true
     * the checklist stops at the call-duration page. It is not saved, so a recreated activity
     * starts with false.
     */
    private boolean isCallingStarted = false;

    private String _warningEventId, _reportUserEventId, _callEndEventId;
    /**
     * Kept only in memory, so the warning dialog shows again after the activity is recreated.
     */
    private boolean isFirstCall = true;
    private AdView nbbBannerAdView;
    private NbbInterstitialAd nbbInterstitialAd;
    private NbbNativeAd nbbNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(_binding.getRoot());

        // Created once per activity, so every call launched from here reports its duration to this
        // single observer.
        _callEndEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(_callEndEventId).observe(this, data -> {
            if (data == null) return;

            // The string posted by VideoCallActivity under this id becomes the duration shown on
            // the call-end page.
            String time = NbbEvent2.getString(data);
            _binding.guidePages.txtDuration.setText(time);
        });

        _appPref = AppPref.getInstance(this);

        //setup terms of service text view
        String termsAndConditions = getString(R.string.common_nbb_terms_of_service_title);

        final Context appContext = getApplicationContext();
        String full_text = getString(R.string.terms_desc_format, termsAndConditions);
        // indexOf finds the first occurrence of the title in the formatted text; for example, a
        // 5-character title at index 20 gives the span range 20 to 25.
        int index = full_text.indexOf(termsAndConditions);
        int endIndex = index + termsAndConditions.length();
        _spanTxt = new SpannableStringBuilder(full_text);
        _spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Constant.safeStartWebBrowser(appContext, "https://www.videochat-terms.example/terms_of_use_privacy_policy.html");
            }
        }, index, endIndex, 0);
        // The same range gets the colour and the underline, so the clickable part looks like a
        // link.
        _spanTxt.setSpan(new ForegroundColorSpan(getColor(R.color.yellow)), index, endIndex, 0);
        _spanTxt.setSpan(new UnderlineSpan(), index, endIndex, 0);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        _binding.guidePages.txtTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        _binding.guidePages.txtTermsAndPrivacy.setText(_spanTxt, TextView.BufferType.SPANNABLE);

        /*
         * On the first call the warning dialog is shown before starting VideoCallActivity,
         * later calls start VideoCallActivity directly
         */

        _binding.btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstCall) {
                    showWarningMessage();
                } else {
                    startCalling();
                }
            }
        });

        /*
         * On Continue button the user information will be saved and the guide pages are updated
         */
        _binding.guidePages.btnContinue.setOnClickListener(view -> {
            String name;
            // getText() is checked for null before trim(); a null value is treated as an empty
            // name.
            if (_binding.guidePages.edtDisplayName.getText() != null) {
                name = _binding.guidePages.edtDisplayName.getText().toString().trim();
            } else {
                name = "";
            }

            // Both spinners are read before validation, but the values are stored only after every
            // check passes.
            String gender = _binding.guidePages.spinnerGender.getSelectedItem().toString();
            String age = _binding.guidePages.spinnerAge.getSelectedItem().toString();

            // Checks run in this order: name, then gender, then age. The first failure shows its
            // error and returns, and nothing is saved.
            if (name.isEmpty()) {
                _binding.guidePages.edtDisplayName.setError(getString(R.string.display_name_error));
                return;
            }
            // Position 0 of each spinner counts as no choice.
            if (_binding.guidePages.spinnerGender.getSelectedItemPosition() == 0) {
                Toast.makeText(this, this.getString(R.string.gender_error), Toast.LENGTH_SHORT).show();
                return;
            }
            if (_binding.guidePages.spinnerAge.getSelectedItemPosition() == 0) {
                Toast.makeText(this, this.getString(R.string.age_error), Toast.LENGTH_SHORT).show();
                return;
            }

            _appPref.setName(name);
            _appPref.setGender(gender);
            _appPref.setAgeRange(age);
            // Clearing this flag is what lets the checklist skip the user info page from now on.
            _appPref.setIsFirstTimeStart(false);

            tryToPassThroughAllStepsOnCheckingList();
        });

        /*
         * On the Accept button TermsOfServices will be accepted and User can proceed to Video Call
         */

        _binding.guidePages.btnAccept.setOnClickListener(view -> {
            // The flag is saved only while the checkbox is ticked; otherwise the terms page stays
            // up.
            if (_binding.guidePages.chkTerms.isChecked()) {
                _appPref.setIsTermsAccepted(true);
                tryToPassThroughAllStepsOnCheckingList();
            } else {
                Toast.makeText(this, this.getString(R.string.warning_accept_term), Toast.LENGTH_SHORT).show();
            }
        });

        // continue app
        _binding.guidePages.btnContinueCall.setOnClickListener((v) -> runWithInterstitialAds(() -> {
            // This runs only after the interstitial result arrives, whether or not an ad was
            // shown. Resetting the flag first lets the checklist hide the call-end page.
            isCallingStarted = false;
            tryToPassThroughAllStepsOnCheckingList();
        }, true));

        _binding.guidePages.btnReportEndCallUI.setOnClickListener((v) -> showReportDialog(getString(R.string.report_user_message)));


        // The billing client lives with this activity.
        getLifecycle().addObserver(NbbBilling.getInstance(this).mainActivityLifecycleObserver);

        // setup native and interstitial ads
        nbbNativeAd = NbbNativeAd.getInstance(this, getString(R.string.admob_native));
        // Each ad helper gets this activity's lifecycle through its observer.
        getLifecycle().addObserver(nbbNativeAd.lifecycleObserver);
        nbbInterstitialAd = NbbInterstitialAd.getInstance(this, getString(R.string.admob_interstitial), 3);
        getLifecycle().addObserver(nbbInterstitialAd.lifecycleObserver);

        // load ads
        nbbNativeAd.loadAd(true).observe(this, isLoaded -> {
            // Null means no result yet; only a true or false value acts.
            if (isLoaded == null) return;

            if (isLoaded) {
                nbbNativeAd.showAd(_binding.guidePages.adContainerEndCall);
            } else {
                NbbLog.i("Ad load failed or premium member");
            }
        });

        // setup banner ads
        ViewGroup adContainer = _binding.adContainer;
        // Read once in onCreate, so a later purchase changes the banner only when onCreate runs
        // again.
        boolean isPremiumMember = NbbBilling.getInstance(this).isPremiumSubsPurchased();

        if (!isPremiumMember) {
            adContainer.setVisibility(View.VISIBLE);

            String bId = getString(R.string.admob_banner);
            // An empty banner id hides the container and creates no banner.
            if (!TextUtils.isEmpty(bId)) {
                nbbBannerAdView = NbbBannerAd.newInstance(this, bId, adContainer);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    /*
     * Called to start Calling and initialize isCallingStarted variable for user state management
     * Also redirect to VideoCallActivity
     */

    private void startCalling() {
        // Set before the launch so that the onResume on return shows the call-end page.
        isCallingStarted = true;
        Intent intent = new Intent(this, VideoCallActivity.class);
        // VideoCallActivity gets the call-end event id under this key and posts the duration to
        // it.
        intent.putExtra("event_id", _callEndEventId);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Also runs on first start, so a new user sees the terms page at once.
        super.onResume();

        /*
         * show the guide page that still applies, or hide the guide pages if all steps are done
         */
        tryToPassThroughAllStepsOnCheckingList();
    }

    /*
     * Management of call flow with terms of service,screen and user information input screen
     */


    private boolean tryToPassThroughAllStepsOnCheckingList() {
        // The steps are checked in order (terms, user info, call end). The first unmet step leaves
        // its page visible and returns false. Only when all pass is the guide container hidden and
        // true returned. Example: terms accepted and first-time start still true gives terms page
        // gone, user info page visible, false.
        _binding.guidePages.guidePages.setVisibility(View.VISIBLE);

        if (!_appPref.getIsTermsAccepted()) {
            _binding.guidePages.termsPage.setVisibility(View.VISIBLE);
            return false;
        } else {
            _binding.guidePages.termsPage.setVisibility(View.GONE);
        }

        if (_appPref.getIsFirstTimeStart()) {
            // need to ask for this step
            _binding.guidePages.userInfoPage.setVisibility(View.VISIBLE);
            return false;
        }

        if (isCallingStarted) {
            _binding.guidePages.callEndDurationUI.setVisibility(View.VISIBLE);
            return false;
        } else {
            _binding.guidePages.callEndDurationUI.setVisibility(View.GONE);
        }

        // Reached only when the user info is saved and no call is pending, so the whole guide can
        // be hidden.
        _binding.guidePages.userInfoPage.setVisibility(View.GONE);
        _binding.guidePages.guidePages.setVisibility(View.GONE);

        return true;
    }


    private void showWarningMessage() {
        // Each showing gets a new id and its own observer, so an answer reaches only the observer
        // for this dialog.
        _warningEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(_warningEventId).observe(this, data -> {
            if (data == null) return;

            // RESULT_OK is the accept answer; any other value leaves isFirstCall set and starts no
            // call.
            if (NbbEvent2.getInt(data) == WarningDialog.RESULT_OK) {
                // Cleared before the call starts, so later Start taps skip the dialog.
                isFirstCall = false;
                startCalling();
            }
        });

        WarningDialog.showDialog(getSupportFragmentManager(), _warningEventId);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the spans, including the ClickableSpan and its captured context, when the
        // activity is destroyed.
        if (_spanTxt != null) _spanTxt.clearSpans();
    }


    /**
     * The callback runs once the ad result is non-null, whether the ad was shown, failed or
     * skipped. Posting it to a Handler runs it after this observer returns rather than inside it.
     */
    private void runWithInterstitialAds(Runnable adLoadFailOrOtherCallback, boolean shouldBasedOnInterval) {
        nbbInterstitialAd.showAd(this, shouldBasedOnInterval).observe(this, isShown -> {
            if (isShown == null) return;

            if (isShown) {
                NbbLog.i("Ad showed successfully and continue with app flow");
            } else {
                NbbLog.i("Ad load failed or premium member and continue with app flow");
            }

            if (adLoadFailOrOtherCallback != null) {
                new Handler().post(adLoadFailOrOtherCallback);
            }
        });
    }


    private void showReportDialog(String message) {
        // Same pattern as the warning dialog: a fresh id, observed against this activity, passed
        // to the dialog.
        _reportUserEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(_reportUserEventId).observe(this, data -> {
            if (data == null) return;

            // RESULT_YES means the user chose to report; Constant.isBlockingAllow picks the server
            // call or only a local message.
            if (NbbEvent2.getInt(data) == ReportUserDialog.RESULT_YES) {
                //user reported
                if (Constant.isBlockingAllow) {
                    submitReport();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.report_user_success_message), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ReportUserDialog.showDialog(getSupportFragmentManager(), _reportUserEventId, message);
    }

    /*
     * Api call for Block a user
     */

    void submitReport() {

        // Sends Constant.userID and this device's id. Either outcome shows report_success_msg, and
        // the response body is not read.
        ApiClient.getClient().create(InterfaceCalling.class).blockedUser(Constant.userID, Constant.getDeviceId(this)).enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                // In Retrofit onResponse also runs for HTTP error codes; only network or
                // conversion errors reach onFailure.
                Toast.makeText(MainActivity.this, getString(R.string.report_success_msg), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                Toast.makeText(MainActivity.this, getString(R.string.report_success_msg), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
