/*
 * Builds a dialog for sharing an image and text to Facebook, Twitter and Google Plus, chosen by
 * three switches. Pressing Post marks each checked service as pending and calls runPosts, which
 * starts the first pending service. Each completion marks its service done and calls runPosts
 * again, so posts run one at a time, and the dialog closes once none are pending. Twitter and
 * Google Plus results are handled in onActivityResult by request code, and Facebook's share result
 * reaches its callback through the CallbackManager.
 */
package com.dornera.mainSDK.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.AccessToken;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.jeunesseglobal.JMobile.R;
import com.dornera.mainSDK.helpers.AnalyticsTracker;
import com.dornera.mainSDK.helpers.AppConfig;
import com.dornera.mainSDK.helpers.ViewStyler;
import com.dornera.mainSDK.models.sharable.Optimism;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import de.greenrobot.event.EventBus;

public class PostDialog extends DialogFragment {

    private Switch fbSwitch;
    private Switch twitterSwitch;
    private Switch gPlusSwitch;
    private ImageView optimismImage;
    private EditText editText;

    // request codes
    private final static int SELECT_PHOTO = 100;
    private final static int SELECT_OPTIMISM = 200;
    private final static int TWEET_COMPOSER_RESULT = 300;
    private final static int GPLUS_POST_RESULT = 400;
    /**
     * Package name checked through isPackageInstalled before a Google Plus post.
     */
    private static final String googlePlusPackege = "com.google.android.apps.plus";

    /**
     * The last gallery pick, set only in onActivityResult.
     */
    private Uri selectedImage;
    private CallbackManager callbackManager;
    /**
     * cultureName and optimismKey go with every post analytics event; a gallery pick resets both
     * to empty.
     */
    private String cultureName;
    private String optimismKey;
    private Optimism optimism;
    private Button btnPost;

    /**
     * True means the service needs no more posting. Because all three start as true, runPosts does
     * nothing until the Post button sets checked services to false.
     */
    private Boolean postedToFb = true;
    private Boolean postedToTwitter = true;
    private Boolean postedToGplus = true;

    private FrameLayout header;
    private FrameLayout middle;
    private LinearLayout footter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_post_now, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // init fb manager
        callbackManager = CallbackManager.Factory.create();

        fbSwitch = (Switch) view.findViewById(R.id.fbSwitch);
        twitterSwitch = (Switch) view.findViewById(R.id.twitterSwitch);
        gPlusSwitch = (Switch) view.findViewById(R.id.gplusSwitch);
        optimismImage = (ImageView) view.findViewById(R.id.optimismImage);
        editText = (EditText) view.findViewById(R.id.editText);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        btnPost = (Button) view.findViewById(R.id.btnPost);
        btnPost.setEnabled(false);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no service checked, only an error alert is shown and nothing is posted.
                if (!fbSwitch.isChecked() && !twitterSwitch.isChecked() && !gPlusSwitch.isChecked()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.general_error)
                            .setMessage(R.string.autodrip_socialvalidation)
                            .setPositiveButton(R.string.general_ok,null)
                            .show();
                } else {
                    // Each flag is the inverse of its switch, so only checked services are
                    // pending. For example, with Facebook and Twitter checked, postedToFb and
                    // postedToTwitter are false and postedToGplus is true, and runPosts starts
                    // Facebook first.
                    postedToFb = !fbSwitch.isChecked();
                    postedToTwitter = !twitterSwitch.isChecked();
                    postedToGplus = !gPlusSwitch.isChecked();
                    runPosts();
                }
            }
        });

        LinearLayout actionRefresh = (LinearLayout) view.findViewById(R.id.actionRefresh);
        actionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout actionOptimism = (LinearLayout) view.findViewById(R.id.actionOptimism);
        actionOptimism.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptimismView();
            }
        });

        LinearLayout actionGallery = (LinearLayout) view.findViewById(R.id.actionGallery);
        actionGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGalleryView();
            }
        });

        // force gallery to be disabled
        actionGallery.setVisibility(View.GONE);

        // background views
        header = (FrameLayout) view.findViewById(R.id.header_bg);
        middle = (FrameLayout) view.findViewById(R.id.middle_bg);
        footter = (LinearLayout) view.findViewById(R.id.footter_bg);
        // Styling needs the switches and background views found above, so it runs last.
        customizeView();

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the time
        // between those callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    // The bus only accepts subscribers that declare at least one onEvent method.
    public void onEvent(Optimism event) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Request codes are this class's constants; the result code -1 checked below is
        // Activity.RESULT_OK.
        switch (requestCode) {
            case SELECT_PHOTO:
                if (resultCode == -1) {
                    // The picked content URI is taken from the returned intent's data.
                    selectedImage = imageReturnedIntent.getData();
                    updateImage(selectedImage);

                    // reset optimism values
                    cultureName = "";
                    optimismKey = "";
                }
                break;
            case SELECT_OPTIMISM:
                if (resultCode == -1) {
                    // The result carries three string extras: imageUrl, cultureName and
                    // optimismKey. A missing extra reads as null.
                    String optimismUrl = imageReturnedIntent.getStringExtra("imageUrl");
                    String optimismCultureName = imageReturnedIntent.getStringExtra("cultureName");
                    String optimismKeyValue = imageReturnedIntent.getStringExtra("optimismKey");
                    cultureName = optimismCultureName;
                    optimismKey = optimismKeyValue;
                    updateImage(optimismUrl);
                }
                break;
            // The result code is not checked, so a cancelled tweet is also tracked and marked
            // posted before runPosts moves on.
            case TWEET_COMPOSER_RESULT:
                // track post
                AnalyticsTracker.analyticsTracker.trackEvent(AnalyticsTracker.analyticsTracker.getPostEvent(),1,optimismKey,cultureName);
                postedToTwitter = true;
                runPosts();
                break;
            case GPLUS_POST_RESULT:
                // marked as posted regardless of the result
                // track post
                AnalyticsTracker.analyticsTracker.trackEvent(AnalyticsTracker.analyticsTracker.getPostEvent(),1,optimismKey,cultureName);
                postedToGplus = true;
                runPosts();
            // GPLUS_POST_RESULT falls through into default, which only breaks.
            default:
                break;
        }
        // Every request code, including those handled above, is also forwarded to the Facebook
        // CallbackManager, which passes share results to the callback registered in
        // postToFacebook.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        }
    }

    private void customizeView() {
        // header
        ViewStyler.viewStyler.styleBackground(header);
        ViewStyler.viewStyler.styleBackground(middle);
        ViewStyler.viewStyler.styleBackground(footter);


        // facebook
        ViewStyler.viewStyler.styleSwitch(fbSwitch,fbSwitch.isChecked());
        // Each toggle restyles the switch so its look follows the checked state; the other two
        // switches work the same way.
        fbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewStyler.viewStyler.styleSwitch(fbSwitch,isChecked);
            }
        });

        // gplus
        ViewStyler.viewStyler.styleSwitch(gPlusSwitch,gPlusSwitch.isChecked());
        gPlusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewStyler.viewStyler.styleSwitch(gPlusSwitch,isChecked);
            }
        });

        // twitter
        ViewStyler.viewStyler.styleSwitch(twitterSwitch,twitterSwitch.isChecked());
        twitterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewStyler.viewStyler.styleSwitch(twitterSwitch,isChecked);
            }
        });

    }

    private void showErrorDialog(String service) {
        // The message is the service name, then " - ", then the login-required text, for example
        // the Twitter label followed by that text.
        String loginValle = " - " + getResources().getString(R.string.autodrip_loginvalidation);
        String message = service + loginValle;
        new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setTitle(R.string.general_error)
                .setMessage(message)
                .setPositiveButton(R.string.general_ok,null)
                .show();
    }

    // run the next selected post that is still pending
    private void runPosts() {
        // The order is Facebook, then Twitter, then Google Plus. Each call starts at most one
        // post, and the next one starts only when that post's completion calls runPosts again.
        if (fbSwitch.isChecked() && !postedToFb) {
            postToFacebook();
        } else if (twitterSwitch.isChecked() && !postedToTwitter) {
            postToTwitter();
        } else if (gPlusSwitch.isChecked() && !postedToGplus) {
            postToGplus();
        } else {
            // check if all posts are finished
            if (postedToFb && postedToTwitter && postedToGplus) {
                dismissAllowingStateLoss();
            }
        }
    }

    private void postToFacebook() {
        // A current access token counts as logged in; without one, an error alert is shown and the
        // chain stops here.
        if (AccessToken.getCurrentAccessToken() != null) {
            // Requires the image view to hold a BitmapDrawable, whose bitmap becomes the shared
            // photo.
            Bitmap image = ((BitmapDrawable) optimismImage.getDrawable()).getBitmap();

            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();

            ShareDialog shareDialog = new ShareDialog(this);

            // The callback is registered on the same manager that onActivityResult feeds. Success
            // and cancel both mark Facebook done and continue the chain, but only success is
            // tracked.
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    postedToFb = true;
                    runPosts();
                    AnalyticsTracker.analyticsTracker.trackEvent(AnalyticsTracker.analyticsTracker.getPostEvent(),1,optimismKey,cultureName);
                }

                @Override
                public void onCancel() {
                    // dont track posts with a cancel response
                    postedToFb = true;
                    runPosts();
                }

                @Override
                public void onError(FacebookException e) {
                }
            });

            // If the share dialog cannot show photo content, only a toast is shown and Facebook
            // stays pending.
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhotoContent shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(shareContent);
            } else {
                Toast.makeText(getContext(), R.string.general_facebookrequired, Toast.LENGTH_SHORT).show();
            }

        } else {
            // show error message if not logged in
            showErrorDialog(getResources().getString(R.string.general_facebook));
        }
    }

    private void postToTwitter() {
        // check if the user is logged in to twitter
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (session != null) {
            // get the optimism image and save it for twitter to post
            optimismImage.setDrawingCacheEnabled(true);
            Bitmap optimismBitmap = optimismImage.getDrawingCache();

            Uri imageTwitter = AppConfig.appUtils.getServices().getImageSaver().saveImage(optimismBitmap);

            Intent tweet = new TweetComposer.Builder(getActivity())
                    .text(editText.getText().toString())
                    .image(imageTwitter)
                    .createIntent();

            // The composer's result returns through onActivityResult as TWEET_COMPOSER_RESULT.
            startActivityForResult(tweet, TWEET_COMPOSER_RESULT);

        } else {
            // show error message if not logged in
            showErrorDialog(getResources().getString(R.string.general_twitter));
        }
    }

    /**
     * Checks sign-in and then whether the Google Plus app is installed, showing an error alert if
     * either check fails.
     */
    private void postToGplus() {
        // check if the user is logged in to google plus
        if (AppConfig.appUtils.getServices().getGooglePlus().isSignedIn()) {
            if (!isPackageInstalled(googlePlusPackege, getActivity())) {
                // show error message if not installed
                new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle(R.string.general_error)
                        .setMessage(R.string.android_nogoogleplus)
                        .setPositiveButton(R.string.general_ok,null)
                        .show();

            }
        } else {
            // show error message if not logged in
            showErrorDialog(getResources().getString(R.string.general_googleplus));
        }
    }

    /**
     * A NameNotFoundException from the lookup means the package is absent. The flag value 1 is
     * PackageManager.GET_ACTIVITIES.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void openOptimismView() {
    }

    private void openGalleryView() {
        // ACTION_GET_CONTENT with an image MIME type lets the user pick any image, and the pick
        // returns as SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
    }

    private void updateImage(String imageUrl) {
        btnPost.setEnabled(false);
    }

    private void updateImage(Uri imageUri) {
        btnPost.setEnabled(false);
    }
}
