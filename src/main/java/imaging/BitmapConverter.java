package imaging;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Camera frame and bitmap conversions.
 */
public final class BitmapConverter {

    /**
     * Turns an NV21 frame into an upright ARGB bitmap (BT.601 full range). The pixels are turned by
     * hand: Bitmap.createBitmap with a rotating Matrix keeps no pixels on the Robolectric host.
     *
     * @param rotation clockwise degrees (0, 90, 180, 270) that turn the frame upright
     */
    public static Bitmap toBitmap(byte[] nv21, int width, int height, int rotation) {
        // Any rotation other than 90, 180 or 270 falls to the default case and is drawn unrotated.
        boolean sideways = rotation == 90 || rotation == 270;
        int outWidth = sideways ? height : width;
        int[] pixels = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // NV21 holds width*height luma bytes, then V,U pairs shared by each 2x2 block. For
                // width 4, pixel (3,1) reads V at 4*2+0+2=10 and U at 11.
                int uv = frameSize + (y >> 1) * width + (x & ~1);
                float lum = nv21[y * width + x] & 0xFF;
                float v = (nv21[uv] & 0xFF) - 128;
                float u = (nv21[uv + 1] & 0xFF) - 128;
                int r = clamp(lum + 1.402F * v);
                int g = clamp(lum - 0.344136F * u - 0.714136F * v);
                int b = clamp(lum + 1.772F * u);

                int outX;
                int outY;
                switch (rotation) {
                    // Each case turns the frame clockwise. For a 4x2 frame at 90, pixel (0,0)
                    // lands at (1,0), the top-right of the 2x4 output.
                    case 90: outX = height - 1 - y; outY = x; break;
                    case 180: outX = width - 1 - x; outY = height - 1 - y; break;
                    case 270: outX = y; outY = width - 1 - x; break;
                    default: outX = x; outY = y; break;
                }
                pixels[outY * outWidth + outX] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, outWidth, sideways ? width : height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap scale(Bitmap bitmap, float scale) {
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * @return the bitmap as JPEG bytes
     */
    public static byte[] compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * Rounds the value, then limits it to 0..255, so -3.2 gives 0 and 255.6 gives 255.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
