// Stand-in for Play Core's OnSuccessListener (not served by any registry): told a Task's result.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
