// Stand-in for the Facebook Login and Graph SDK (com.facebook): only the members this app calls.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request. The Graph is not reached: "/me" (GET) is answered from the user of the
 * request's access token, with the fields its "fields" parameter lists (default "id,name") that
 * the user has. Without a token, for any other path, or while offline (see {@link #setOffline}),
 * the response's JSON object is null.
 */
public class GraphRequest {
    /** Receives the response on the main looper. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static volatile boolean offline;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /** For tests: while offline the Graph cannot be reached and every request fails. */
    public static void setOffline(boolean value) {
        offline = value;
    }

    /** Runs the request on a background thread; the callback gets the response on the main looper. */
    public GraphRequestAsyncTask executeAsync() {
        final GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    GraphResponse answer() {
        if (offline) {
            return new GraphResponse(null, "No network connection");
        }
        final String path = graphPath == null ? "" : graphPath.replaceFirst("^/+", "");
        if (!"me".equals(path) || httpMethod != HttpMethod.GET) {
            return new GraphResponse(null, "Unsupported request: " + httpMethod + " " + graphPath);
        }
        if (accessToken == null || accessToken.getUserId() == null) {
            return new GraphResponse(null,
                    "An active access token must be used to query information about the current user.");
        }
        final String fields = parameters.getString("fields", "id,name");
        final JSONObject object = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                final String name = field.trim();
                final String value = accessToken.getUserField(name);
                if (!name.isEmpty() && value != null) {
                    object.put(name, value);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
        return new GraphResponse(object, null);
    }

    void deliver(GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
