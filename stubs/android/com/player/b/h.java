package com.player.b;

/**
 * Stand-in for the renderer's sphere models (the renderer is not rebuilt): the model
 * Image.getGLSphereModel picks for one lens with rect data.
 */
public class h extends d {
}
