package com.zalrenix.launcherwin.service.focusmanager;

// ###################################################
// # Interface utilisée par le gestionnaire de focus
// ###################################################
public interface IFocusable
{
    /**
     * Not called when focus comes through requestNewWindowsFocus.
     */
    void focusGained();
    void focusLost();
}
