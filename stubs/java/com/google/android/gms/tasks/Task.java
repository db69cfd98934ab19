// Stand-in for the Google Play services Tasks API (com.google.android.gms.tasks): only the members this app calls.
package com.google.android.gms.tasks;

/**
 * The result of an asynchronous operation. Tasks are completed through a
 * {@link TaskCompletionSource}; completion listeners run on the main looper, also when they are
 * added to a task that has already completed.
 */
public abstract class Task<TResult> {

    /** Calls the listener on the main looper once this task completes (or soon, if it already has). */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** True when the task completed with a result (not with an exception). */
    public abstract boolean isSuccessful();

    /**
     * The result of a completed task. Throws IllegalStateException when the task is not complete,
     * and a RuntimeException wrapping the failure when it failed.
     */
    public abstract TResult getResult();

    /**
     * As {@link #getResult()}, but a failure that is an instance of {@code exceptionType} is thrown
     * as it is.
     */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    /** The failure of a completed task, or null when it succeeded or has not completed. */
    public abstract Exception getException();
}
