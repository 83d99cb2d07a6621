package com.player.b;

/**
 * Stand-in for the renderer's sphere models (the renderer is not rebuilt): the model
 * Image.getGLSphereModel picks for the Real3D camera.
 */
public class c extends d {
}
