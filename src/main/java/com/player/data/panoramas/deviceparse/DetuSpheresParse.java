package com.player.data.panoramas.deviceparse;

import com.player.data.panoramas.Image;

import java.text.ParseException;

/**
 * Parses the calibration of a single-fisheye camera (Image.DEVICE_SPHERE800, DEVICE_SPHERES).
 * Calibration text: numbers separated by spaces and/or commas, the calibrated picture's size,
 * then six numbers for its one lens:
 * <pre>width height cx cy r yaw pitch roll</pre>
 * (centre and radius in pixels, angles in degrees).
 */
public class DetuSpheresParse {

    /**
     * Sets the image's originwidth/originheight and appends its lens entries.
     *
     * @return false when the count of numbers is wrong
     * @throws ParseException when the text is empty or holds something that is not a number
     */
    public boolean parse(Image image, String biaoding) throws ParseException {
        return LensCalibration.parse(image, biaoding, 1);
    }
}
