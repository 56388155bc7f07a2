// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks, play-services-tasks; not available).
// The result of an asynchronous operation; see Tasks.forResult for the stand-in's completed task.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
