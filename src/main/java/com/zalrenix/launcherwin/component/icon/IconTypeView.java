/*
 * Display modes passed to the Icon constructor; IconLayout uses ICON_MEDIUM.
 */
package com.zalrenix.launcherwin.component.icon;

public enum IconTypeView {
    ICON_MEDIUM,
    ICON_LIST
}
