// Stand-in for the Facebook SDK's GraphRequest: keeps what would be sent; nothing is sent, the callback gets a "not signed in" error on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public AccessToken getAccessToken() { return accessToken; }

    public String getGraphPath() { return graphPath; }

    public Bundle getParameters() { return parameters; }

    public HttpMethod getHttpMethod() { return httpMethod; }

    public void executeAsync() {
        // Nothing is sent: the callback always gets this error, posted to the main thread, whereas
        // the SDK makes the HTTP call in the background and returns a GraphRequestAsyncTask.
        final GraphResponse response = new GraphResponse(this, null,
                new FacebookRequestError("Not signed in to Facebook: Facebook is not available"));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(response);
                }
            });
        }
    }
}
