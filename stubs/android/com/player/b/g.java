package com.player.b;

/**
 * Stand-in for the renderer's sphere models (the renderer is not rebuilt): the model
 * Image.getGLSphereModel picks for one fisheye with a lens angle or a known fisheye device.
 */
public class g extends d {
}
