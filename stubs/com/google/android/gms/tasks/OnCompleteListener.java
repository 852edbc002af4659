package com.google.android.gms.tasks;

/** Stand-in for the Google Play services listener of a finished Task. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
