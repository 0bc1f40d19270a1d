package torbelor.scangrid.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

/**
 * Returns the bitmap turned upright by the EXIF orientation of the file at path, or the bitmap
 * itself when no turn is needed.
 */
fun fixRotation(bitmap: Bitmap?, path: String): Bitmap? {
    if (bitmap == null) return null
    val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> return bitmap
    }
    val matrix = Matrix()
    matrix.postRotate(degrees)
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}
