package com.zalrenix.launcherwin.component.msgbox;

/* Lista con los tipos de botones por defecto que pueden mostrar un Msgbox */
public enum MsgboxButtons {
	OKCANCEL, // aceptar o cancelar
	/**
	 * Msgbox.setStyle also uses yes/no for null or any unlisted value.
	 */
	YESNO, // si o no
	OK // solo aceptar
}
