/*
 * Possible outcomes a window stores through its dialog result accessors.
 */
package com.zalrenix.launcherwin.component.window;

public enum DialogResult {
    OK,
    CANCEL,
    YES,
    NO
}
