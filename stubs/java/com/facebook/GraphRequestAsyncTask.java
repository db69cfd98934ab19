// Stand-in for the Facebook Login and Graph SDK (com.facebook): only the members this app calls.
package com.facebook;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

/**
 * A Graph request running off the caller's thread; its callback is called on the main looper
 * unless the task was cancelled first.
 */
public class GraphRequestAsyncTask extends AsyncTask<Void, Void, List<GraphResponse>> {
    private final GraphRequest request;

    GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    @Override
    protected List<GraphResponse> doInBackground(Void... params) {
        return Collections.singletonList(request.answer());
    }

    @Override
    protected void onPostExecute(List<GraphResponse> responses) {
        request.deliver(responses.get(0));
    }
}
