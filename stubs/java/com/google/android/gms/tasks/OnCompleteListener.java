// Stand-in for the Google Play services Tasks API (com.google.android.gms.tasks): only the members this app calls.
package com.google.android.gms.tasks;

/** Called on the main looper when a {@link Task} completes. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
