package com.zalrenix.launcherwin.service.focusmanager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zalrenix.launcherwin.component.window.Window;

// ###################################################
// # Gestionnaire de focus de fenêtres
// ###################################################
public abstract class FocusManager
{

    public  static @Nullable IFocusable getFocused(){ return _focused; }
    private static IFocusable _focused;
    /**
     * Previous focus holder, restored when the focused element is removed; only one level is kept.
     */
    private static IFocusable _nextFocus;

    // On vérifie certains points avant d'assigner le focus
    public static void requestFocus(@NonNull IFocusable pNewFocus)
    {
        // Asking for the current holder does nothing; the old holder's focusLost runs before the
        // new one's focusGained.
        if (_focused != pNewFocus)
        {
            if( _focused != null )
                _focused.focusLost();
            _nextFocus = _focused;
            _focused = pNewFocus;
            _focused.focusGained();
        }
    }

    /**
     * Same as requestFocus, but focusGained is not called on the new holder.
     */
    public static void requestNewWindowsFocus(@NonNull IFocusable pNewFocus)
    {
        if (_focused != pNewFocus)
        {
            if( _focused != null )
                _focused.focusLost();
            _nextFocus = _focused;
            _focused = pNewFocus;
        }
    }

    // Lorsqu'un élément est retiré, on l'enlève du focus
    // Si la prochaine fenêtre à récupérer le focus est null ou une fenêtre minimisée,
    // le focus passe à null, sinon elle récupère le focus
    public static void removeFocus(@NonNull IFocusable pFocusable)
    {
        // Removing the saved previous holder only forgets it; current focus stays unchanged.
        if (_nextFocus == pFocusable)
            _nextFocus = null;
        else if (_focused == pFocusable)
        {
            if (_nextFocus == null
            || (_nextFocus instanceof Window && ((Window) _nextFocus).isMinimized()) )
                _focused = null;
            else
            {
                // The restored holder is no longer also the saved one, so removing it later
                // clears the focus.
                _focused = _nextFocus;
                _nextFocus = null;
                _focused.focusGained();
            }
        }
    }
}
