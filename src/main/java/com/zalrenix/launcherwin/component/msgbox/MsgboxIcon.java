package com.zalrenix.launcherwin.component.msgbox;

/* Lista con los diferentes tipos de iconos que puede mostrar un Msgbox */
public enum MsgboxIcon {
	ERROR,
	WARNING,
	INFORMATION,
	/**
	 * Msgbox.setStyle falls back to this icon for unlisted values.
	 */
	QUESTION
}
