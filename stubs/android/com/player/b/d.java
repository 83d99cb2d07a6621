package com.player.b;

/**
 * Stand-in for the renderer's sphere models (the renderer is not rebuilt): d is the base type that
 * Image.getGLSphereModel returns; the models c, e, f, g, h and i extend it and carry nothing.
 */
public class d {
}
