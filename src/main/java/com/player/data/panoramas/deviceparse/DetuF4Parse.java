package com.player.data.panoramas.deviceparse;

import com.player.data.panoramas.Image;

import java.text.ParseException;

/**
 * Parses the calibration of the four-lens F4 camera (Image.DEVICE_SPHEREDETUF4).
 * Calibration text: numbers separated by spaces and/or commas, the calibrated picture's size,
 * then six numbers for each of its four lenses:
 * <pre>width height  cx cy r yaw pitch roll  (four times)</pre>
 * (centre and radius in pixels, angles in degrees).
 */
public class DetuF4Parse {

    /**
     * Sets the image's originwidth/originheight and appends its lens entries.
     *
     * @return false when the count of numbers is wrong
     * @throws ParseException when the text is empty or holds something that is not a number
     */
    public boolean parse(Image image, String biaoding) throws ParseException {
        return LensCalibration.parse(image, biaoding, 4);
    }
}
