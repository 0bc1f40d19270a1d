// Stand-in for code-scanner's CodeScanner (not served by any registry): the camera is the picture file the system property "codescanner.frame" names, decoded with ZXing.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CodeScanner {
    /** System property naming the picture file the stand-in camera sees; unset: no frame, nothing decoded. */
    public static final String FRAME_PROPERTY = "codescanner.frame";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::decodeFrame;
    private DecodeCallback decodeCallback;

    public CodeScanner(Context context, CodeScannerView view) { }

    public void setDecodeCallback(DecodeCallback callback) { decodeCallback = callback; }

    /** The frame arrives later on the main thread, as one camera frame. */
    public void startPreview() {
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    /** Stops: a frame not yet decoded is dropped. */
    public void releaseResources() { handler.removeCallbacks(frame); }

    private void decodeFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty() || decodeCallback == null) return;
        Bitmap picture = BitmapFactory.decodeFile(path);
        if (picture == null) return;
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            decodeCallback.onDecoded(new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))));
        } catch (NotFoundException e) {
            // no code in the picture: nothing decoded
        }
    }
}
