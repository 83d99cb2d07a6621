/*
 * Robolectric tests of Image's lens setup, run with native graphics so that drawn bitmaps hold
 * real pixels. They cover parsing the biaoding calibration string and rescaling it to the shown
 * width, finding a drawn disc when the calibration is missing or bad, fixed circles for some
 * devices, and the choice of sphere model class. Each test builds an Image with image, then calls
 * deviveFilterWithBitmap, deviveFilterWithCircleStruct, Parser or getGLSphereModel. It then checks
 * lenParam, the size fields and the model's class.
 */
package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.player.b.c;
import com.player.b.e;
import com.player.b.f;
import com.player.b.g;
import com.player.b.h;
import com.player.b.i;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;
import com.player.util.structs.CircleStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    private static Image image(int device, String biaoding, int width, int height) {
        Image image = new Image();
        image.device = device;
        image.biaoding = biaoding;
        image.width = width;
        image.height = height;
        return image;
    }

    /**
     * Draws a light disc of radius r at (cx, cy) on a black w by h bitmap, which gives the
     * detector a clear edge.
     */
    private static Bitmap disc(int w, int h, float cx, float cy, float r) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(200, 190, 170));
        canvas.drawCircle(cx, cy, r, paint);
        return bitmap;
    }

    private static void assertLens(LenParam lens, int cx, int cy, int dr) {
        assertEquals(cx, lens.centerx);
        assertEquals(cy, lens.centery);
        assertEquals(dr, lens.dr);
    }

    @Test
    public void parsedCalibrationIsRescaledToTheShownWidth() {
        Image image = image(Image.DEVICE_SPHERE800, "4032 3024 2016 1512 1462 0 0 0", 2016, 1512);

        // With a null bitmap the lens comes from the string alone; the scale is 2016/4032 = 0.5,
        // so centre 2016, 1512 and radius 1462 become 1008, 756 and 731.
        image.deviveFilterWithBitmap(null);

        assertEquals(4032, image.originwidth);
        assertEquals(1, image.lenParam.size());
        assertLens(image.lenParam.get(0), 1008, 756, 731);
    }

    @Test
    public void badCalibrationFailsAndTheDrawnDiscIsDetected() {
        // Parser fails on an empty string, on null, and on a string of only three numbers.
        assertFalse(image(Image.DEVICE_SPHERES, "", 400, 300).Parser(""));
        assertFalse(image(Image.DEVICE_SPHERES, null, 400, 300).Parser(null));
        assertFalse(image(Image.DEVICE_SPHERES, "400 300 200", 400, 300).Parser("400 300 200"));

        Image image = image(Image.DEVICE_SPHERE800, "400,300,x,150,120,0,0,0", 400, 300);
        // A non-numeric field makes the calibration unusable, so the lens is expected to match the
        // drawn disc at 210, 150 with radius 120, within one pixel.
        image.deviveFilterWithBitmap(disc(400, 300, 210, 150, 120));

        assertEquals(1, image.lenParam.size());
        LenParam lens = image.lenParam.get(0);
        assertEquals(210, lens.centerx, 1);
        assertEquals(150, lens.centery, 1);
        assertEquals(120, lens.dr, 1);
    }

    @Test
    public void sphere360DetectsACircleCutByTheFrameAndAnEmptyPictureKeepsTheEstimate() {
        Image image = image(Image.DEVICE_SPHERE360, null, 400, 200);
        // A radius of 150 exceeds half the 200 height, so the disc is cut by the top and bottom
        // edges; degree is set to 180.
        image.deviveFilterWithBitmap(disc(400, 200, 200, 100, 150));
        assertEquals(180, image.degree, 0);
        assertEquals(200, image.lenParam.get(0).centerx, 1);
        assertEquals(100, image.lenParam.get(0).centery, 1);
        assertEquals(150, image.lenParam.get(0).dr, 1);

        Image dark = image(Image.DEVICE_SPHERE360, null, 400, 200);
        // An all-transparent bitmap holds no disc, and the asserted estimate keeps the frame's
        // middle, 200 and 100, as its centre.
        dark.deviveFilterWithBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertLens(dark.lenParam.get(0), 200, 100, 195);

        Image given = image(Image.DEVICE_SPHERE360, null, 400, 200);
        // A given CircleStruct is used as it stands.
        given.deviveFilterWithCircleStruct(new CircleStruct(190, 95, 140));
        assertLens(given.lenParam.get(0), 190, 95, 140);
    }

    @Test
    public void thetasUsesFixedCirclesForKnownWidths() {
        Image image = image(Image.DEVICE_SPHERETHETAS, null, 0, 0);
        // Width and height start at 0, and the width is taken from the 1920 by 960 bitmap; that
        // width has fixed circles for both lenses and sets rz to -90.
        image.deviveFilterWithBitmap(Bitmap.createBitmap(1920, 960, Bitmap.Config.ARGB_8888));
        assertEquals(1920, image.width);
        assertEquals(-90f, image.rz, 0);
        assertLens(image.lenParam.get(0), 471, 480, 445);
        assertLens(image.lenParam.get(1), 1449, 477, 445);
        assertEquals(1920, image.panow);

        // A 32-wide image also has fixed circles, with panow 64, while a 1000-wide one has none
        // and is left with zeros.
        Image small = image(Image.DEVICE_SPHERETHETAS, null, 32, 16);
        small.deviveFilterWithCircleStruct(null);
        assertLens(small.lenParam.get(1), 48, 16, 15);
        assertEquals(64, small.panow);

        Image other = image(Image.DEVICE_SPHERETHETAS, null, 1000, 500);
        other.deviveFilterWithCircleStruct(null);
        assertLens(other.lenParam.get(0), 0, 0, 0);
        assertEquals(0, other.panow);
    }

    @Test
    public void insta360ParsesTwoLensesAndTurnsThem() {
        Image image = image(Image.DEVICE_SPHEREINSTA360,
                "3040 1520  760 760 740 1 2 3  2280 760 740 4 5 6", 3040, 1520);

        image.deviveFilterWithBitmap(null);

        assertEquals("insta360", image.devicename);
        assertEquals(2, image.lenParam.size());
        LenParam first = image.lenParam.get(0);
        LenParam second = image.lenParam.get(1);
        assertLens(first, 760, 760, 740);
        assertLens(second, 2280, 760, 740);
        assertEquals(181f, first.yaw, 0);
        assertEquals(92f, first.pitch, 0);
        assertEquals(-87f, first.roll, 0);
        assertEquals(4f, second.yaw, 0);
        assertEquals(-85f, second.pitch, 0);
        assertEquals(-84f, second.roll, 0);
        assertTrue(image.getGLSphereModel() instanceof e);
    }

    @Test
    public void sphereModelFollowsDeviceAndLenses() {
        // For these three devices, the model class follows the device constant alone.
        assertTrue(image(Image.DEVICE_SPHEREDETUF4, null, 0, 0).getGLSphereModel() instanceof f);
        assertTrue(image(Image.DEVICE_SPHEREReal3D, null, 0, 0).getGLSphereModel() instanceof c);
        assertTrue(image(Image.DEVICE_SPHERE800, null, 0, 0).getGLSphereModel() instanceof g);

        Image rect = image(Image.DEVICE_482, null, 0, 0);
        // For DEVICE_482 the choice turns on rectdata: set, it gives h; unset, it gives i.
        rect.rectdata = "0 0 100 100";
        assertTrue(rect.getGLSphereModel() instanceof h);
        assertTrue(image(Image.DEVICE_482, null, 0, 0).getGLSphereModel() instanceof i);

        Image twins = image(Image.DEVICE_TWOSPHERE, null, 0, 0);
        twins.degree = 190;
        // DEVICE_TWOSPHERE with degree 190 and two lenses gives e only once the second lens has a
        // non-zero centerx.
        twins.lenParam.add(new LenParam());
        twins.lenParam.add(new LenParam());
        assertTrue(twins.getGLSphereModel() instanceof g);   // second lens has no centre
        twins.lenParam.get(1).centerx = 1449;
        assertTrue(twins.getGLSphereModel() instanceof e);

        // THETAS gives e with no lenses or sizes set at all.
        assertTrue(image(Image.DEVICE_SPHERETHETAS, null, 0, 0).getGLSphereModel() instanceof e);
    }
}
