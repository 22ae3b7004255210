/*
 * Provides a text-editor window: an EditText fills the window's app layout, and a menu strip
 * offers File (open, save, exit) and Format (word wrap) menus that are rebuilt on each touch. The
 * dirty flag _needSave is set by any text change and cleared after a successful load or save.
 * While it is set, the Save item is enabled and close asks whether to save first. Opening and
 * saving go through FilePicker windows limited to .txt files, and the chosen path is handled in
 * each picker's close callback. Errors during load or save are logged and shown in a modal message
 * box.
 */
package com.zalrenix.launcherwin.program.notepad;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenu;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenuItem;
import com.zalrenix.launcherwin.component.contextmenu.IContextMenuItemAction;
import com.zalrenix.launcherwin.component.filepicker.FilePicker;
import com.zalrenix.launcherwin.component.menustrip.MenuStrip;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.msgbox.MsgboxButtons;
import com.zalrenix.launcherwin.component.msgbox.MsgboxIcon;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.OnWindowClose;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class Notepad extends Window {

    /**
     * Set on every edit and cleared after a successful load or save. While it is true, close
     * prompts before closing.
     */
    private boolean _needSave;
    /**
     * When this is true, lines wrap, and the EditText's horizontal scrolling is always set to the
     * opposite value.
     */
    private boolean _wordwrap;

    private EditText _text;

    public Notepad(Context context) {
        super(context);
        // Every constructor calls init, which builds the whole UI, so each instance is laid out
        // the same way.
        init(context, null);
    }

    public Notepad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public Notepad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    public Notepad(Context context, @Nullable String[] parameters) {
        super(context);
        init(context, parameters);
    }

    private void init(Context context, @Nullable String[] parameters){

        //Icono
        this.setTitle(R.string.notepad);
        this.setIcon(R.drawable.notepad);

        // The taskbar registration happens in init, so every constructed Notepad gets a taskbar
        // icon.
        Taskbar.taskbar.addWindowIcon(this);

        _needSave = false;
        _wordwrap = true;

        _text = new EditText(context);
        // Turning horizontal scrolling off makes long lines wrap to the view width instead of
        // scrolling sideways.
        _text.setHorizontallyScrolling(!_wordwrap);
        _text.setHorizontalFadingEdgeEnabled(true);
        _text.setVerticalScrollBarEnabled(true);
        _text.setVerticalFadingEdgeEnabled(true);
        _text.setGravity(Gravity.TOP | Gravity.LEFT);
        _text.setMaxLines(Integer.MAX_VALUE);
        _text.setBackgroundColor(Color.WHITE);
        _text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change, including setText from loadFile, so loadFile has to
                // clear the flag after it sets the text, not before.
                _needSave=true;
            }
        });

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT
        );
        _layoutapp.addView(_text,param);

        MenuStrip menuStrip = new MenuStrip(context);
        addMenuStrip(menuStrip);

        // The menu is rebuilt on each ACTION_DOWN so the Save item reflects the current value of
        // _needSave. Returning true consumes every touch event on the button.
        menuStrip.addButton(R.string.file, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()== MotionEvent.ACTION_DOWN) {
                    ContextMenu menu = new ContextMenu(DesktopActivity.activity);
                    ContextMenuItem item = new ContextMenuItem(DesktopActivity.activity);
                    item.setText(R.string.open);
                    item.setAction(new IContextMenuItemAction() {
                        @Override
                        public void ContextMenuItemClick(ContextMenuItem item) {
                            // The second argument is false here and true in showSaveFilePicker.
                            // The chosen path is read only in the close callback, and only when
                            // the result is OK, so a cancelled picker loads nothing.
                            final FilePicker fp = FilePicker.showPicker(Notepad.this, false, FilesUtilities.PATH_INTERNAL, new String[]{".txt"});
                            fp.setTitle(R.string.notepad);
                            fp.setOnCloseEvent(new OnWindowClose() {
                                @Override
                                public void onClose(Window win) {
                                    if (fp.getDialogResult() == DialogResult.OK)
                                        loadFile(fp.getFilePath());
                                }
                            });
                        }
                    });
                    menu.addMenuItem(item);

                    item = new ContextMenuItem(DesktopActivity.activity);
                    item.setText(R.string.save);
                    // Save is disabled when nothing has changed since the last load or save.
                    if(!_needSave){
                        item.setEnabled(false);
                    }
                    item.setAction(new IContextMenuItemAction() {
                        @Override
                        public void ContextMenuItemClick(ContextMenuItem item) {
                            // Passing false keeps the window open after a successful save.
                            showSaveFilePicker(false);
                        }
                    });
                    menu.addMenuItem(item);

                    item = new ContextMenuItem(DesktopActivity.activity);
                    item.setText(R.string.exit);
                    item.setAction(new IContextMenuItemAction() {
                        @Override
                        public void ContextMenuItemClick(ContextMenuItem item) {
                            Notepad.this.close();
                        }
                    });
                    menu.addMenuItem(item);

                    int[] pos = new int[2];
                    view.getLocationOnScreen(pos);
                    // The menu opens at the button's screen x position and at the vertical
                    // position that getMenuStripTop returns.
                    menu.show(pos[0],getMenuStripTop());
                }
                return true;
            }
        });
        menuStrip.addButton(R.string.format, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_DOWN) {
                    ContextMenu menu = new ContextMenu(DesktopActivity.activity);
                    ContextMenuItem item = new ContextMenuItem(DesktopActivity.activity);
                    // The check mark after the label shows that word wrap is currently on.
                    if (_wordwrap)
                        item.setText(DesktopActivity.activity.getResources().getString(R.string.wordwrap) + " √" );
                    else
                        item.setText(R.string.wordwrap);
                    item.setAction(new IContextMenuItemAction() {
                        @Override
                        public void ContextMenuItemClick(ContextMenuItem item) {
                            // Both the flag and the view are updated. The next menu build reads
                            // the flag again to decide on the check mark.
                            _wordwrap=!_wordwrap;
                            _text.setHorizontallyScrolling(!_wordwrap);

                        }
                    });
                    menu.addMenuItem(item);

                    int[] pos = new int[2];
                    view.getLocationOnScreen(pos);
                    menu.show(pos[0], getMenuStripTop());
                }
                return true;
            }
        });
    }

    @Override
    public void focusLost() {
        super.focusLost();

        //Ocultar el teclado
        View view = DesktopActivity.activity.getCurrentFocus();
        // Only a view that holds focus has a window token to pass. When none has focus, there is
        // no keyboard to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) DesktopActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void close() {

        // With unsaved changes, closing waits on a yes/no message box. Yes saves with close=true,
        // so close runs again once _needSave is false and then reaches super.close. Any other
        // result leaves the window open.
        if(_needSave){
            Msgbox msg = new Msgbox(DesktopActivity.activity);
            msg.setStyle(DesktopActivity.activity.getResources().getString(R.string.savechanges), MsgboxButtons.YESNO, MsgboxIcon.QUESTION);
            msg.setOnCloseEvent(new OnWindowClose() {
                @Override
                public void onClose(Window win) {
                    if(win.getDialogResult()== DialogResult.YES){
                        showSaveFilePicker(true);
                    }
                    else if(win.getDialogResult()==DialogResult.NO) {
                        // Notepad.super.close skips this override, so the prompt does not appear a
                        // second time.
                        Notepad.super.close();
                    }
                }
            });
            Msgbox.showModal(msg,this);
        }
        else{
            super.close();
        }
    }

    public void loadFile(@NonNull String path){
        try
        {
            // readLine strips line terminators, and the lines are rejoined with '\n'. Example: a
            // file holding "a\r\nb\r\n" gives the lines "a" and "b", then "a\nb\n", and after the
            // trim "a\nb".
            BufferedReader br = new BufferedReader(new FileReader(new File(path)));
            String aux;
            StringBuilder sb = new StringBuilder();
            while ((aux = br.readLine()) != null) {
                sb.append(aux).append('\n');
            }
            // drop the line break added after the last line
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            _text.setText(sb.toString());
            br.close();
            // This is cleared after setText because setText triggers the watcher, which sets the
            // flag again.
            _needSave=false;
        }
        catch(Exception e)
        {
            // The exception message is both logged and shown to the user in a modal error box.
            Log.d("Notepad-Open", e.getMessage());
            Msgbox msg = new Msgbox(DesktopActivity.activity);
            msg.setTitle(R.string.error);
            msg.setStyle(e.getMessage(), MsgboxButtons.OK, MsgboxIcon.ERROR);
            Msgbox.showModal(msg);
        }
    }

    public void setText(@NonNull String text){
        // Unlike loadFile, this leaves _needSave set by the watcher, so the new text counts as
        // unsaved.
        _text.setText(text);
    }

    /**
     * When close is true, the window closes after a successful save. After a failed save or a
     * cancelled picker, it stays open.
     */
    private void showSaveFilePicker(final boolean close) {
        final FilePicker fp = FilePicker.showPicker(Notepad.this, true, FilesUtilities.PATH_INTERNAL, new String[]{".txt"});
        fp.setTitle(R.string.notepad);
        fp.setOnCloseEvent(new OnWindowClose() {
            @Override
            public void onClose(Window win) {
                if (fp.getDialogResult() == DialogResult.OK) {
                    try {
                        File myFile = new File(fp.getFilePath());
                        // createNewFile does nothing if the file already exists. Opening a
                        // FileOutputStream on it below truncates any existing content before
                        // writing.
                        myFile.createNewFile();
                        // Writes with the platform default charset. Closing the writer flushes its
                        // buffered characters; without it the file could end up short. Both are
                        // closed also when writing fails.
                        try (FileOutputStream fOut = new FileOutputStream(myFile);
                             OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
                            myOutWriter.append(_text.getText());
                        }
                        // The flag is cleared before close so that the second close call goes
                        // straight to super.close without prompting again.
                        _needSave = false;
                        if (close) {
                            Notepad.this.close();
                        }
                    } catch (Exception e) {
                        Log.d("Notepad-Open", e.getMessage());
                        Msgbox msg = new Msgbox(DesktopActivity.activity);
                        msg.setTitle(R.string.error);
                        msg.setStyle(e.getMessage(), MsgboxButtons.OK, MsgboxIcon.ERROR);
                        Msgbox.showModal(msg);
                    }
                }
            }
        });
    }

}
