// Stand-in for Play Core's OnFailureListener (not served by any registry): told why a Task failed.
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
