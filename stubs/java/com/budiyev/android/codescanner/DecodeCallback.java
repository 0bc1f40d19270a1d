// Stand-in for code-scanner's DecodeCallback (not served by any registry): told what a frame decoded to.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
