package com.player.data.panoramas.deviceparse;

import com.player.data.panoramas.Image;

import java.text.ParseException;

/**
 * Parses the calibration of the Real3D stereo camera, one fisheye per eye (Image.DEVICE_SPHEREReal3D).
 * Calibration text: numbers separated by spaces and/or commas, the calibrated picture's size,
 * then six numbers for each of its two lenses:
 * <pre>width height cx1 cy1 r1 yaw1 pitch1 roll1 cx2 cy2 r2 yaw2 pitch2 roll2</pre>
 * (centre and radius in pixels, angles in degrees).
 */
public class Real3DParse {

    /**
     * Sets the image's originwidth/originheight and appends its lens entries.
     *
     * @return false when the count of numbers is wrong
     * @throws ParseException when the text is empty or holds something that is not a number
     */
    public boolean parse(Image image, String biaoding) throws ParseException {
        return LensCalibration.parse(image, biaoding, 2);
    }
}
