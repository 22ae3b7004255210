/*
 * A file open or save dialog built on the WinExplorer directory browser. showPicker creates it,
 * then on a later message-loop pass makes it modal and adds it as a centered square window. init
 * adds a bottom row with a filename box, a read-only filter label and Select and Cancel buttons,
 * and shrinks the inherited icon area to end above them. A single click copies a file's name into
 * the box; a double click or Select sends a path to fileSelected, which sets OK and closes only
 * when the checks pass. The result starts as CANCEL, so every other way of closing reports cancel.
 */
package com.zalrenix.launcherwin.component.filepicker;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.msgbox.MsgboxButtons;
import com.zalrenix.launcherwin.component.msgbox.MsgboxIcon;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.DialogResult;
import com.zalrenix.launcherwin.component.window.OnWindowClose;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.winexplorer.WinExplorer;

import java.io.File;

public class FilePicker extends WinExplorer {

    private EditText txtFile;
    private TextView txtFilter;
    private Button btnSelect;
    private Button btnCancel;

    private boolean _forSave;

    public static FilePicker showPicker(final @Nullable Window modal, final boolean forSave, final @Nullable String path, final @Nullable String[] filter) {
        final FilePicker fp = new FilePicker(DesktopActivity.activity, forSave, path, filter);
        // The window is added through a 2 ms delayed post on this thread's Handler, so showPicker
        // returns the picker before it is on screen.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                fp.setModalTo(modal);
                // Side is 70% of the smaller screen dimension minus the taskbar; for 1080x1920
                // with a 96 px taskbar, (1080 - 96) * 0.7 = 688, placed at x = 196 and y = (1920 -
                // 688 - 96) / 2 = 568.
                int min = (int) ((Math.min(DesktopActivity.ScreenSize.x, DesktopActivity.ScreenSize.y) - Taskbar.taskbar.getTaskbarHeight()) * 0.7);
                DesktopActivity.addWindow(fp,
                        (DesktopActivity.ScreenSize.x - min) / 2,
                        (DesktopActivity.ScreenSize.y - min - Taskbar.taskbar.getTaskbarHeight()) / 2,
                        min, min);
            }
        }, 2);
        return fp;
    }

    public FilePicker(Context context, boolean forSave, @Nullable String path, @Nullable String[] filters) {
        super(context, path);
        init(forSave, filters);
    }

    /**
     * Overridden with an empty body, so special-directory navigation from the base class does
     * nothing in the picker.
     */
    @Override
    protected void goToSpecialDirectory(String url) {

    }

    private void init(boolean forSave, String[] filters) {

        // Default result, so closing through Cancel or the title bar reports CANCEL.
        setDialogResult(DialogResult.CANCEL);
        _filter = filters;
        _forSave = forSave;

        getButtonMinimize().setVisibility(View.GONE);
        getButtonMaximize().setVisibility(View.GONE);

        // The picker gets no taskbar entry.
        Taskbar.taskbar.removeWindowIcon(this);

        // Ids are set by hand so the RelativeLayout rules below can reference siblings; they must
        // be distinct within _total.
        btnCancel = new Button(DesktopActivity.activity, null, android.R.attr.buttonStyleSmall);
        btnCancel.setId(12345);
        btnCancel.setText(R.string.cancel);
        btnCancel.setBackgroundResource(R.drawable.component_selector);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.topMargin = 2;
        // Cancel sits bottom right, Select to its left, the filter label at the bottom left of
        // Select, and the filename box above the label, aligned with Select's top.
        _total.addView(btnCancel, p);

        btnSelect = new Button(DesktopActivity.activity, null, android.R.attr.buttonStyleSmall);
        btnSelect.setId(54321);

        if (_forSave)
            btnSelect.setText(R.string.save);
        else
            btnSelect.setText(R.string.open);

        btnSelect.setBackgroundResource(R.drawable.component_selector);

        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p1.addRule(RelativeLayout.LEFT_OF, btnCancel.getId());
        p1.topMargin = 2;
        p1.rightMargin = 2;

        _total.addView(btnSelect, p1);

        txtFilter = new TextView(DesktopActivity.activity);
        txtFilter.setId(12354);
        txtFilter.setBackgroundResource(R.drawable.textbox);
        txtFilter.setMaxLines(1);
        // TYPE_NULL makes the filter label display-only.
        txtFilter.setInputType(InputType.TYPE_NULL);
        txtFilter.setSingleLine(true);
        txtFilter.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p2.addRule(RelativeLayout.LEFT_OF, btnSelect.getId());
        p2.rightMargin = 2;

        _total.addView(txtFilter, p2);

        txtFile = new EditText(DesktopActivity.activity);
        txtFile.setId(12555);
        txtFile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        txtFile.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        txtFile.setBackgroundResource(R.drawable.textbox);
        txtFile.setMaxLines(1);
        txtFile.setSingleLine(true);
        txtFile.setEllipsize(TextUtils.TruncateAt.END);
        txtFile.setPadding(2, 0, 1, 0);

        RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p3.addRule(RelativeLayout.LEFT_OF, btnSelect.getId());
        p3.addRule(RelativeLayout.ABOVE, txtFilter.getId());
        p3.addRule(RelativeLayout.ALIGN_TOP, btnSelect.getId());
        p3.rightMargin = 2;
        p3.topMargin = 2;
        p3.bottomMargin = 2;

        _total.addView(txtFile, p3);

        // The inherited icon area must already have RelativeLayout params; it now ends above the
        // bottom row so the two don't overlap.
        RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) _icons.getLayoutParams();
        p4.addRule(RelativeLayout.ABOVE, btnSelect.getId());

        _icons.setLayoutParams(p4);

        btnSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current directory and the typed name are joined with "/".
                fileSelected(_currentUrl + "/" + txtFile.getText());
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // Filters are joined with ";" and the trailing separator dropped: {".txt", ".log"} shows
        // ".txt;.log". Null or empty shows the all-files text.
        if (_filter != null && _filter.length > 0) {

            String text = "";
            for (int i = 0; i < _filter.length; i++)
                text += _filter[i] + ";";

            txtFilter.setText(text.substring(0, text.length() - 1));
        } else {
            txtFilter.setText(R.string.allfile);
        }
    }

    public String getFileName() {
        return txtFile.getText().toString();
    }

    public String getFilePath() {
        return _currentUrl + "/" + txtFile.getText().toString();
    }

    @Override
    protected void onFileDoubleClick(Icon icon, MotionEvent event) {
        fileSelected(icon.getAbsolutePathFile());
    }

    @Override
    protected void onFileClick(Icon icon, MotionEvent event) {
        // Keeps the part after the last "/"; with no slash, lastIndexOf gives -1 and the whole
        // path is used.
        txtFile.setText(icon.getAbsolutePathFile().substring(icon.getAbsolutePathFile().lastIndexOf("/") + 1));
    }

    protected void fileSelected(String filepath) {

        // The check is on the filename box, not the passed path; a blank box makes the call do
        // nothing and the picker stays open.
        if (txtFile.getText().toString().trim().length() != 0) {

            // On save, only the first filter is appended, before the existence check: "notes"
            // with {".txt"} becomes "notes.txt". getFilePath reads the field, so it returns the
            // extended name.
            if (_forSave && _filter != null && !filepath.endsWith(_filter[0])) {
                txtFile.setText(txtFile.getText() + _filter[0]);
                filepath += _filter[0];
            }

            // Built from the path after any extension was appended, so the existence check sees
            // the final name.
            File file = new File(filepath);

            if (_forSave) {
                // An existing file on save raises a YES/NO warning modal to this picker; only YES
                // sets OK and closes, while NO leaves the picker open.
                if (file.exists()) {
                    Msgbox msg = new Msgbox(DesktopActivity.activity);
                    msg.setStyle(DesktopActivity.activity.getResources().getString(R.string.filepicker_overwritefile), MsgboxButtons.YESNO, MsgboxIcon.WARNING);
                    msg.setOnCloseEvent(new OnWindowClose() {
                        @Override
                        public void onClose(Window win) {
                            if (win.getDialogResult() == DialogResult.YES) {
                                setDialogResult(DialogResult.OK);
                                close();
                            }
                        }
                    });
                    Msgbox.showModal(msg, this);
                } else {

                    setDialogResult(DialogResult.OK);
                    close();
                }
            } else {

                // Opening needs an existing regular file; a missing path or a directory leaves the
                // picker open with no result change.
                if (file.exists() && !file.isDirectory()) {
                    setDialogResult(DialogResult.OK);
                    close();
                }
            }
        }
    }
}
