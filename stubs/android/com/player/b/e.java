package com.player.b;

/**
 * Stand-in for the renderer's sphere models (the renderer is not rebuilt): the model
 * Image.getGLSphereModel picks for two-lens cameras (twins, Thetas, Insta360).
 */
public class e extends d {
}
