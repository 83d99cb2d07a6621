package com.player.b;

/**
 * Stand-in for the renderer's sphere models (the renderer is not rebuilt): the model
 * Image.getGLSphereModel picks for the four-lens F4 camera.
 */
public class f extends d {
}
