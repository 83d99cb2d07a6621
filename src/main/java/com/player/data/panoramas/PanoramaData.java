package com.player.data.panoramas;

/**
 * The panorama a player enters or leaves, as handed to IPanoPlayerListener. The app only passes
 * it through, so it carries nothing yet.
 */
public class PanoramaData {
}
