/*
 * Declares the ID and title that each playable list item exposes.
 */
package com.zalrenix.launcherwin.program.multimediaplayer;

public interface IPlayerItem {

    long getID();

    String getTitle();
}
