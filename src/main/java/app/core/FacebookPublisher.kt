/*
 * Posts photos and feed entries to pages the user manages through the Facebook Graph API, and
 * reads the list of those pages and their pictures. The expected order is to log in with the page
 * permissions first, then call fetchAccounts to get pages with their own tokens, then call the
 * page methods. Each page method builds a page-level token from the page's token string plus
 * fields copied from the current user token, then starts an async Graph request whose response
 * goes to the caller's callback. The posting methods ask the activity for a new login when a
 * token, page id or page token is missing; the read methods do nothing instead.
 */
package app.core

import android.app.Activity
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.dornera.mainSDK.data.models.sharable.FacebookPage

import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

import ui.BaseActivity

import java.util.ArrayList
import java.util.Arrays

object FacebookPublisher {
    /**
     * Registers response on callbackManager before starting the login so the outcome reaches it;
     * the login asks for the page publish and manage permissions, and the result arrives only once
     * the host passes its activity result to callbackManager.
     */
    fun logInForPages(fragment: Fragment?, callbackManager: CallbackManager, response: FacebookCallback<LoginResult>) {
        LoginManager.getInstance()?.registerCallback(callbackManager, response)
        LoginManager.getInstance()
                .logInWithPublishPermissions(fragment, Arrays.asList("publish_pages", "manage_pages"))
    }

    fun fetchPagePicture(page: FacebookPage, response: GraphRequest.Callback) {
        if (isLoggedIn()) {
            // Does nothing if the page has no access token, so the callback is not invoked then.
            val accessToken = page.accessToken ?: return
            // The page token below pairs the page's own token string with the app id, user id and
            // time fields of the current user token, the two page permissions and no declined
            // permissions; each posting method repeats the same assembly.
            val applicationId = AccessToken.getCurrentAccessToken().applicationId
            val userId = AccessToken.getCurrentAccessToken().userId
            val permissions: Collection<String> = Arrays.asList("publish_pages", "manage_pages")
            val applicationService = AccessTokenSource.FACEBOOK_APPLICATION_SERVICE
            val lastRefreshTime = AccessToken.getCurrentAccessToken().expires
            val dataAccessExpirationTime = AccessToken.getCurrentAccessToken().lastRefresh
            val lastDataAccessExpirationTime = AccessToken.getCurrentAccessToken().dataAccessExpirationTime
            val accessToken1 = AccessToken(
                    accessToken,
                    applicationId,
                    userId,
                    permissions,
                    null,
                    applicationService,
                    lastRefreshTime,
                    dataAccessExpirationTime,
                    lastDataAccessExpirationTime)
            val parameters = Bundle()
            // With redirect set to 0 the picture edge returns the picture's details as data
            // instead of redirecting to the image itself.
            parameters.putString("redirect", "0")
            GraphRequest(accessToken1, "/" + page.id + "/picture", parameters, HttpMethod.GET, response).executeAsync()
        }
    }

    fun fetchAccounts(response: GraphRequest.Callback) {
        // Lists the user's pages with the user token, not a page token; with no current token
        // nothing is sent and response is never called.
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            GraphRequest.newGraphPathRequest(accessToken, "/me/accounts", response).executeAsync()
        }
    }

    /**
     * Returns whether the user is logged in
     */
    fun isLoggedIn(): Boolean {
        // Only a null token counts as logged out, so a token that has expired still makes this
        // true.
        val accessToken = AccessToken.getCurrentAccessToken()
        return accessToken != null
    }

    fun postPhoto(activity: Activity?, page: FacebookPage, bytes: ByteArray?, message: String?, response: GraphRequest.Callback) {
        // A non-null activity must be a BaseActivity, because both failure branches cast it to ask
        // for a new login; with a null activity a failure is silent and response is never called.
        if (isLoggedIn()) {
            if (page.id != null && page.accessToken != null) {

                val accessToken = page.accessToken!!
                val applicationId = AccessToken.getCurrentAccessToken().applicationId
                val userId = AccessToken.getCurrentAccessToken().userId
                val permissions: Collection<String> = Arrays.asList("publish_pages", "manage_pages")
                val applicationService = AccessTokenSource.FACEBOOK_APPLICATION_SERVICE
                val lastRefreshTime = AccessToken.getCurrentAccessToken().expires
                val dataAccessExpirationTime = AccessToken.getCurrentAccessToken().lastRefresh
                val lastDataAccessExpirationTime = AccessToken.getCurrentAccessToken().dataAccessExpirationTime
                val accessToken1 = AccessToken(
                        accessToken,
                        applicationId,
                        userId,
                        permissions,
                        null,
                        applicationService,
                        lastRefreshTime,
                        dataAccessExpirationTime,
                        lastDataAccessExpirationTime)
                val parameters = Bundle()
                // Either part may be absent: null bytes send a text-only post, a null message
                // posts the picture with no caption, and with both null the request is still sent.
                if (bytes != null) {
                    parameters.putByteArray("picture", bytes)
                }
                if (message != null) {
                    parameters.putString("message", message)
                }
                GraphRequest(accessToken1, page.id + "/photos", parameters, HttpMethod.POST, response).executeAsync()
            } else {
                // Page has no id or no access token
                if (activity != null) (activity as BaseActivity).requestFacebookLogin()
            }
        } else {
            // No longer logged in
            if (activity != null) (activity as BaseActivity).requestFacebookLogin()
        }
    }

    fun postPhotos(activity: Activity?, page: FacebookPage, images: ArrayList<out ByteArray?>, message: String?, response: GraphRequest.Callback) {
        if (isLoggedIn()) {
            // Checked once for the whole list, so either every image is attempted or none is.
            if (page.id != null && page.accessToken != null) {
                val accessToken = page.accessToken!!
                val applicationId = AccessToken.getCurrentAccessToken().applicationId
                val userId = AccessToken.getCurrentAccessToken().userId
                val permissions: Collection<String> = Arrays.asList("publish_pages", "manage_pages")
                val applicationService = AccessTokenSource.FACEBOOK_APPLICATION_SERVICE
                val lastRefreshTime = AccessToken.getCurrentAccessToken().expires
                val dataAccessExpirationTime = AccessToken.getCurrentAccessToken().lastRefresh
                val lastDataAccessExpirationTime = AccessToken.getCurrentAccessToken().dataAccessExpirationTime
                val accessToken1 = AccessToken(
                        accessToken,
                        applicationId,
                        userId,
                        permissions,
                        null,
                        applicationService,
                        lastRefreshTime,
                        dataAccessExpirationTime,
                        lastDataAccessExpirationTime)
                val canPublish: MutableCollection<Unit> = ArrayList(images.size)
                // A photos request takes one picture, so each image is posted in its own request,
                // with the message, and the callback hears of each; an empty list posts nothing.
                for (bytes in images) {
                    val parameters = Bundle()
                    // A null entry sends no picture, only the message, if any.
                    parameters.putByteArray("picture", bytes)
                    canPublish.add(Unit)
                    if (message != null) {
                        parameters.putString("message", message)
                    }
                    // Requests are started one after another without waiting, so they may finish
                    // in any order, and response is called once per image.
                    GraphRequest(accessToken1, page.id + "/photos", parameters, HttpMethod.POST, response).executeAsync()
                }
            } else {
                // Page has no id or no access token
                if (activity != null) (activity as BaseActivity).requestFacebookLogin()
            }
        } else {
            // No longer logged in
            if (activity != null) (activity as BaseActivity).requestFacebookLogin()
        }
    }

    fun postFeed(activity: Activity?, page: FacebookPage, message: String?, link: String?, response: GraphRequest.Callback) {
        if (isLoggedIn()) {
            if (page.id != null && page.accessToken != null) {
                val accessToken = page.accessToken!!
                val applicationId = AccessToken.getCurrentAccessToken().applicationId
                val userId = AccessToken.getCurrentAccessToken().userId
                val permissions: Collection<String> = Arrays.asList("publish_pages", "manage_pages")
                val applicationService = AccessTokenSource.FACEBOOK_APPLICATION_SERVICE
                val lastRefreshTime = AccessToken.getCurrentAccessToken().expires
                val dataAccessExpirationTime = AccessToken.getCurrentAccessToken().lastRefresh
                val lastDataAccessExpirationTime = AccessToken.getCurrentAccessToken().dataAccessExpirationTime
                val accessToken1 = AccessToken(
                        accessToken,
                        applicationId,
                        userId,
                        permissions,
                        null,
                        applicationService,
                        lastRefreshTime,
                        dataAccessExpirationTime,
                        lastDataAccessExpirationTime)
                // Message and link are each added only when present; with both null the post is
                // still sent with no fields.
                var parameters = Bundle()
                if (message != null) {
                    parameters.putString("message", message);
                }
                if (link != null) {
                    parameters.putString("link", link);
                }
                GraphRequest(accessToken1, "/" + page.id + "/feed", parameters, HttpMethod.POST, response).executeAsync()
            } else {
                // Page has no id or no access token
                if (activity != null) (activity as BaseActivity).requestFacebookLogin()
            }
        } else {
            // No longer logged in
            if (activity != null) (activity as BaseActivity).requestFacebookLogin()
        }
    }
}
