package com.player.b;

/**
 * Stand-in for the renderer's sphere models (the renderer is not rebuilt): the model
 * Image.getGLSphereModel picks for other one-lens pictures.
 */
public class i extends d {
}
