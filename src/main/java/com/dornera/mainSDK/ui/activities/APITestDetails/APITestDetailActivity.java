/*
 * Shows one API test result passed in through the launching intent. The "response" extra holds
 * JSON for a DebugTestResult, which Gson parses. Its title and data go into two text views, and a
 * status view is coloured by pass or fail. Without that extra, the views keep their layout
 * defaults.
 */
package com.dornera.mainSDK.ui.activities.APITestDetails;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jeunesseglobal.JMobile.R;
import com.dornera.mainSDK.data.models.debug.DebugTestResult;

import app.ui.ContextExtKtKt;

import ui.BaseActivity;

public class APITestDetailActivity extends BaseActivity {

    private TextView apiTitleView;
    private TextView apiResponseView;
    private View apiStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_test_detail);

        ContextExtKtKt.setActionBarTitle(this, getString(R.string.apitestdetail_title));

        apiResponseView = (TextView)findViewById(R.id.apiResponseTextView);
        // Lets the response text scroll inside the TextView, since a payload can be longer than
        // the view.
        apiResponseView.setMovementMethod(new ScrollingMovementMethod());
        apiStatusView = findViewById(R.id.apiStatusView);
        apiTitleView = (TextView)findViewById(R.id.apiTextView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("response") != null) {
                // Malformed JSON makes Gson throw here, during onCreate.
                DebugTestResult response = new Gson().fromJson(extras.getString("response"), DebugTestResult.class);

                apiTitleView.setText(response.getApiTitle());
                apiResponseView.setText(response.getData());

                // Green for a true status, red otherwise.
                if (response.getStatus()) {
                    apiStatusView.setBackgroundColor(getResources().getColor(android.R.color.holo_green_light));
                } else {
                    apiStatusView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up (home) item navigates back, yet every item is reported as handled, because
        // true is returned unconditionally.
        if(item.getItemId() == android.R.id.home) {
            navigateBack();
        }
        return true;
    }
}
