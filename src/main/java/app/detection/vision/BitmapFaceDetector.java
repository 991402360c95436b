/*
 * A detector that finds faces in a Bitmap and returns data for each one.
 */
package app.detection.vision;

import android.graphics.Bitmap;

import java.util.List;

import face.BitmapFaceData;

public interface BitmapFaceDetector extends Detector {

    List<BitmapFaceData> detectBitmap(Bitmap bitmap);
}
