package com.player.util.structs;

/**
 * A circle in a picture: centre (cx, cy) and radius dr, in pixels.
 */
public class CircleStruct {

    public float cx;
    public float cy;
    public float dr;

    public CircleStruct(float cx, float cy, float dr) {
        this.cx = cx;
        this.cy = cy;
        this.dr = dr;
    }
}
