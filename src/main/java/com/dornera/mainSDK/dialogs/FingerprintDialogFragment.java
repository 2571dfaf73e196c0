/*
 * Shows a dialog that listens for a fingerprint through FingerprintHelper and closes when the
 * helper reports success or an error, when Cancel is tapped, or when it falls back to password.
 * The mode field drives both the views and whether listening runs. onResume starts the helper only
 * in FINGERPRINT mode, onPause always stops it, and switchToPassword moves to PASSWORD, stops
 * listening and closes the dialog. If the helper reports fingerprint auth as unavailable while the
 * view is built, the dialog switches to password at once.
 */
package com.dornera.mainSDK.dialogs;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.jeunesseglobal.JMobile.R;
import com.dornera.mainSDK.fingerprint.FingerprintHelper;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment implements FingerprintHelper.FingerprintListener,
        TextView.OnEditorActionListener {

    private FingerprintManager.CryptoObject cryptoObject;
    private FingerprintHelper fingerprintHelper;
    private InputMethodManager inputMethodManager;
    private SharedPreferences preferences;

    // Do not create a new Fragment when the Activity is re-created such as orientation changes.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    private Button cancelButton;
    private View fingerprintContainer;

    /**
     * Starts in FINGERPRINT; the only change made here is to PASSWORD, through switchToPassword.
     */
    private AuthMode mode = AuthMode.FINGERPRINT;

    private Button fallbackButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fingerprint_authentication, container, false);
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The allowing-state-loss variant does not throw when the tap lands after the
                // fragment's state has been saved.
                dismissAllowingStateLoss();
            }
        });

        fallbackButton = (Button) v.findViewById(R.id.second_dialog_button);
        fallbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == AuthMode.FINGERPRINT) {
                    switchToPassword();
                }
            }

        });

        fingerprintContainer = v.findViewById(R.id.fingerprint_container);

        // Views are set for the starting mode before the availability check, which may close the
        // dialog straight away.
        updateViewsForMode();

        if (!fingerprintHelper.isFingerprintAuthAvailable()) {
            switchToPassword();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mode == AuthMode.FINGERPRINT) {
            // Listening runs only between resume and pause, and cryptoObject is passed to the
            // helper unchanged.
            fingerprintHelper.startListening(cryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        fingerprintHelper.stopListening();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        inputMethodManager = context.getSystemService(InputMethodManager.class);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void switchToPassword() {
        mode = AuthMode.PASSWORD;
        // Listening is stopped here as well as in onPause, so it ends at once rather than on the
        // next pause callback.
        fingerprintHelper.stopListening();

        dismissAllowingStateLoss();
    }

    private void updateViewsForMode() {
        // PASSWORD and NEW_FINGERPRINT_ENROLLED share one branch that hides the fingerprint area.
        // Only FINGERPRINT hides the fallback button; the other modes leave its visibility as the
        // layout sets it.
        switch (mode) {
            case PASSWORD:
            case NEW_FINGERPRINT_ENROLLED:
                cancelButton.setText(R.string.general_cancel);
                fingerprintContainer.setVisibility(View.GONE);
                break;
            case FINGERPRINT:
                cancelButton.setText(R.string.general_cancel);
                fallbackButton.setVisibility(View.GONE);
                fingerprintContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onAuthenticated() {
        dismissAllowingStateLoss();

    }

    @Override
    public void onAuthError() {
        dismissAllowingStateLoss();

    }

    /**
     * Returning true for Go consumes that action, and any other action falls through to default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the "Go" key is handled
        return actionId == EditorInfo.IME_ACTION_GO;
    }

    /**
     * Dialog modes; updateViewsForMode treats NEW_FINGERPRINT_ENROLLED the same as PASSWORD.
     */
    public enum AuthMode {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD,
    }
}
