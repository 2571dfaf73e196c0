/*
 * Shows a help dialog with a header, a help text and an optional video in a WebView. The three
 * values come through the arguments bundle written by newInstance; onCreate reads them and
 * onViewCreated binds them, starting the video page load at once if a URL was given. Tapping the
 * video icon hides the text views and resumes the WebView, and the header icon then acts as a back
 * button. That back button pauses the WebView and restores the text layout through showHelpText.
 * Icon images come from the shared app config.
 */
package com.dornera.mainSDK.dialogs;

import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeunesseglobal.JMobile.R;
import com.dornera.mainSDK.customElements.ImageWithLoader;
import com.dornera.mainSDK.helpers.AppConfig;
import com.dornera.mainSDK.helpers.AppConfig2;

public class HelpDialog extends DialogFragment {

    /**
     * Argument keys written by newInstance and read in onCreate, so the values survive fragment
     * recreation.
     */
    public static final String HEADER_TEXT = "header_text";
    public static final String HELP_TEXT = "help_text";
    public static final String VIDEO_URL = "video_url";

    private LinearLayout backgroundLL;

    private ImageWithLoader menuIconHelp;
    private String menuIconHelpURL;
    private ImageWithLoader menuIconHelpVideo;
    private String menuIconHelpVideoURL;

    private View divider;
    private TextView headerTextView;

    private ProgressBar endlessProgressBar;

    private RelativeLayout container;
    private RelativeLayout textContainer;
    private TextView helpTextView;
    private WebView webView;

    private String headerText;
    private String helpText;
    private String videoUrl;

    private MediaPlayer mediaPlayer;

    /**
     * Any of the three values may be null; a null videoUrl hides the video icon and skips loading.
     */
    public static HelpDialog newInstance(String headerText, String helpText, String videoUrl) {
        Bundle arguments = new Bundle();
        arguments.putString(HEADER_TEXT, headerText);
        arguments.putString(HELP_TEXT, helpText);
        arguments.putString(VIDEO_URL, videoUrl);

        HelpDialog instrucitonsDialog = new HelpDialog();
        instrucitonsDialog.setArguments(arguments);

        return instrucitonsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerText = getArguments().getString(HEADER_TEXT);
        helpText = getArguments().getString(HELP_TEXT);
        // A null URL here hides the video icon and leaves the WebView empty.
        videoUrl = getArguments().getString(VIDEO_URL, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_help_new, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backgroundLL = (LinearLayout) view.findViewById(R.id.backgroundLL);
        divider = view.findViewById(R.id.help_divider);

        menuIconHelp = (ImageWithLoader) view.findViewById(R.id.mainIcon);
        menuIconHelpURL = null;
        if (menuIconHelpURL != null && !menuIconHelpURL.isEmpty())
            menuIconHelp.bindData(menuIconHelpURL);

        headerTextView = (TextView) view.findViewById(R.id.headerText);
        // A null header becomes an empty string rather than keeping the layout's text.
        headerTextView.setText(headerText != null ? headerText : "");

        menuIconHelpVideo = (ImageWithLoader) view.findViewById(R.id.videoIcon);
        // The video icon image comes from the global config, and a null or empty URL leaves the
        // layout's default image.
        menuIconHelpVideoURL = AppConfig2.appConfig.getIcons().getShareVideos();
        if (menuIconHelpVideoURL != null && !menuIconHelpVideoURL.isEmpty()) {
            menuIconHelpVideo.bindData(menuIconHelpVideoURL);
        }

        // The icon is shown only when a video URL was passed.
        menuIconHelpVideo.setVisibility(videoUrl != null ? View.VISIBLE : View.GONE);
        menuIconHelpVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconHelpVideoPressed();
            }
        });

        endlessProgressBar = (ProgressBar) view.findViewById(R.id.endlessProgressBar);
        endlessProgressBar.setVisibility(View.GONE);

        container = (RelativeLayout) view.findViewById(R.id.container);
        textContainer = (RelativeLayout) view.findViewById(R.id.textContainer);

        helpTextView = (TextView) view.findViewById(R.id.helpText);
        // A null or empty help text keeps whatever text the layout defines.
        if (helpText != null && !helpText.isEmpty()) helpTextView.setText(helpText);

        webView = (WebView) view.findViewById(R.id.webView);
        AppConfig.appUtils.setupWebView(webView, false);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        if (videoUrl != null) {
            // Every double quote is stripped, so a URL value wrapped in quotes loads as the bare
            // address.
            videoUrl = videoUrl.replace("\"", "");
            // Loading starts at view creation, before the video icon is tapped, while the text
            // layout is still shown.
            webView.loadUrl(videoUrl);
        }
    }

    /**
     * Switches to video mode by hiding the text, header, divider and video icon and showing the
     * progress bar. The header icon becomes a back button that returns through showHelpText.
     */
    private void iconHelpVideoPressed() {
        helpTextView.setVisibility(View.GONE);
        endlessProgressBar.setVisibility(View.VISIBLE);
        backgroundLL.setBackgroundResource(R.color.main_color);
        divider.setVisibility(View.GONE);
        headerTextView.setVisibility(View.GONE);
        menuIconHelpVideo.setVisibility(View.GONE);

        menuIconHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconHelpBackPressed();
            }
        });
        // The back image comes from config; if it is missing, the icon keeps its current image.
        String backUrl = AppConfig2.appConfig.getIcons().getGeneralBack();
        if (backUrl != null && !backUrl.isEmpty()) {
            menuIconHelp.bindData(backUrl);
        }

        textContainer.setVisibility(View.GONE);

        // Resumes the WebView and its timers, which showHelpText pauses when leaving video mode.
        webView.onResume();
        webView.resumeTimers();
    }

    private void iconHelpBackPressed() {
        showHelpText();
    }

    @Override
    public void onDestroyView() {
        // Timers are shared by all web views in the process, so leave them running on close.
        if (webView != null) webView.resumeTimers();
        super.onDestroyView();
    }

    /**
     * Reverses iconHelpVideoPressed: it pauses the WebView and its timers, clears the back click
     * handler and restores the text layout and icons.
     */
    private void showHelpText() {
        webView.onPause();
        webView.pauseTimers();

        helpTextView.setVisibility(View.VISIBLE);
        endlessProgressBar.setVisibility(View.GONE);

        menuIconHelp.setOnClickListener(null);
        backgroundLL.setBackgroundResource(R.color.white);
        divider.setVisibility(View.VISIBLE);
        headerTextView.setVisibility(View.VISIBLE);
        menuIconHelpVideo.setVisibility(View.VISIBLE);

        if (menuIconHelpURL != null && !menuIconHelpURL.isEmpty())
            menuIconHelp.bindData(menuIconHelpURL);

        textContainer.setVisibility(View.VISIBLE);
    }
}
