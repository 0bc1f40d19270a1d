// Stand-in for Play Core's Task (not served by any registry): a finished answer, handed to listeners via the main looper.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {
    private final T result;
    private final Exception failure;

    /** A success with result when failure is null, else a failure. */
    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (failure == null) post(() -> listener.onSuccess(result));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) post(() -> listener.onFailure(failure));
        return this;
    }

    private static void post(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
