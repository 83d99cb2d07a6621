package com.player.data.panoramas.deviceparse;

import com.player.data.panoramas.Image;
import com.player.data.panoramas.LenParam;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The calibration format shared by the device parsers: numbers separated by spaces and/or commas,
 * <pre>width height  cx cy r yaw pitch roll  [cx cy r yaw pitch roll ...]</pre>
 * the size of the picture the calibration was made on, then one group per lens: its circle's
 * centre and radius in pixels and its yaw, pitch and roll in degrees.
 */
class LensCalibration {

    private static final Pattern TOKEN = Pattern.compile("[^\\s,]+");
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)");

    /**
     * Sets the image's origin size and appends one lens entry per group; the image is left as it
     * was unless the whole text is right.
     *
     * @return false when the count of numbers is not 2 + 6 * lenses
     * @throws ParseException when the text is empty or holds something that is not a number
     */
    static boolean parse(Image image, String text, int lenses) throws ParseException {

        if (text == null || text.trim().isEmpty()) {
            throw new ParseException("calibration is empty", 0);
        }

        List<Float> numbers = new ArrayList<>();
        Matcher token = TOKEN.matcher(text);
        while (token.find()) {
            if (!NUMBER.matcher(token.group()).matches()) {
                throw new ParseException("not a number: " + token.group(), token.start());
            }
            numbers.add(Float.parseFloat(token.group()));
        }

        if (numbers.size() != 2 + 6 * lenses) {
            return false;
        }

        image.originwidth = Math.round(numbers.get(0));
        image.originheight = Math.round(numbers.get(1));
        for (int i = 2; i < numbers.size(); i += 6) {
            LenParam param = new LenParam();
            param.centerx = Math.round(numbers.get(i));
            param.centery = Math.round(numbers.get(i + 1));
            param.dr = Math.round(numbers.get(i + 2));
            param.yaw = numbers.get(i + 3);
            param.pitch = numbers.get(i + 4);
            param.roll = numbers.get(i + 5);
            image.lenParam.add(param);
        }
        return true;
    }
}
