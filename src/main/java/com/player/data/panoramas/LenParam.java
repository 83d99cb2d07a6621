package com.player.data.panoramas;

/**
 * Calibration of one lens: the centre and radius of its circle in the picture, in pixels, and the
 * lens's yaw, pitch and roll in degrees.
 */
public class LenParam {

    public int centerx;
    public int centery;
    public int dr;

    public float yaw;
    public float pitch;
    public float roll;

    @Override
    public String toString() {
        return "\n  lenParam:"
                + "\n  centerx = " + centerx
                + "\n  centery = " + centery
                + "\n  dr = " + dr
                + "\n  yaw = " + yaw
                + "\n  pitch = " + pitch
                + "\n  roll = " + roll;
    }
}
