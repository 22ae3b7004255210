/*
 * Callback run when a ContextMenuItem is clicked, before its menu closes.
 */
package com.zalrenix.launcherwin.component.contextmenu;

public interface IContextMenuItemAction {
    void ContextMenuItemClick(ContextMenuItem item);
}
