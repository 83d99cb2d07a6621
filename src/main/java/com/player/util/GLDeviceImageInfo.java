package com.player.util;

import android.graphics.Bitmap;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.structs.CircleStruct;

/**
 * Finds the lens circle of a fisheye picture: the lit disc on a dark border. Pixels brighter than
 * THRESHOLD count as lit; the circle is the middle and half the larger span of their extents, so a
 * disc cut off at the top and bottom still gets its full radius from its width.
 */
public class GLDeviceImageInfo {

    /** Luminance (0..255) above which a pixel belongs to the disc. */
    private static final int THRESHOLD = 40;

    /**
     * @param bitmap the fisheye picture
     * @param image  its Image; when no pixel is lit, its first lens entry (the estimate made from
     *               its size) is returned as it is
     * @return the circle found, in the bitmap's pixels
     */
    public CircleStruct getDeviceImageInfo(Bitmap bitmap, Image image) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        int minX = w, maxX = -1, minY = h, maxY = -1;

        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                int lum = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
                if (lum > THRESHOLD) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        if (maxX < 0) {
            LenParam estimate = image.lenParam.get(0);
            return new CircleStruct(estimate.centerx, estimate.centery, estimate.dr);
        }

        float spanX = maxX - minX + 1;
        float spanY = maxY - minY + 1;
        return new CircleStruct((minX + maxX + 1) / 2f, (minY + maxY + 1) / 2f, Math.max(spanX, spanY) / 2f);
    }
}
