/*
 * Callback that a window's close runs once the window is detached and unfocused.
 */
package com.zalrenix.launcherwin.component.window;

public abstract class OnWindowClose {
    public abstract void onClose(Window sender);
}
