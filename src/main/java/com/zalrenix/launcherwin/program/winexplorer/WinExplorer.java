/*
 * Shows a file-browser window whose content is either a storage folder, a fixed "my computer"
 * drive list, or a control-panel page, with entries drawn as icons in an IconLayout. Every
 * navigation goes through goTo, which sends "sp|" URLs to goToSpecialDirectory and all other
 * strings to goToDirectory. Both methods clear the previous content, set _currentUrl, and update
 * the title text and the taskbar icon. The back button, rename, new-folder, remove and drop
 * handlers all read _currentUrl. Three IconEvents sets handle icon gestures for the three kinds of
 * location. When the shown folder is the user Desktop folder, renames, removals and new folders
 * are mirrored onto DesktopActivity.desktop.
 */
package com.zalrenix.launcherwin.program.winexplorer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.EventOnLongClick;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenu;
import com.zalrenix.launcherwin.component.contextmenu.ContextMenuItem;
import com.zalrenix.launcherwin.component.contextmenu.IContextMenuItemAction;
import com.zalrenix.launcherwin.component.icon.DragDropManager;
import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.icon.IconEvents;
import com.zalrenix.launcherwin.component.icon.IconType;
import com.zalrenix.launcherwin.component.icon.IconTypeView;
import com.zalrenix.launcherwin.component.iconlayout.IconLayout;
import com.zalrenix.launcherwin.component.msgbox.Msgbox;
import com.zalrenix.launcherwin.component.msgbox.MsgboxButtons;
import com.zalrenix.launcherwin.component.msgbox.MsgboxIcon;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelLocker;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelPersonalization;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelTaskbar;
import com.zalrenix.launcherwin.program.controlpanel.ControlPanelUserAccount;
import com.zalrenix.launcherwin.service.focusmanager.FocusManager;
import com.zalrenix.launcherwin.utilities.files.FilesUtilities;

import java.io.File;
import java.io.FileWriter;

public class WinExplorer extends Window implements DragDropManager.DropZoneListener {

    /**
     * Root container of the inflated layout; control-panel pages are added to it below the URL
     * text and taken out again by freeSpecialLayout.
     */
    protected RelativeLayout _total;
    protected Button _btnBack;
    /**
     * Shows either the absolute folder path or the title string of a special location.
     */
    protected TextView _txtUrl;
    /**
     * Holds one Icon per entry and is emptied at the start of every navigation.
     */
    protected IconLayout _icons;
    /**
     * Absolute path of the shown folder, or the full "sp|" URL of a special page; it stays null
     * until the delayed first navigation posted from init has run.
     */
    protected String _currentUrl;
    /**
     * Control-panel view currently shown above the icon area, or null when a folder or the drive
     * list is shown.
     */
    protected ViewGroup _speciallayout;
    /**
     * Handed unchanged to IconLayout.loadPath with each folder listing; this class never assigns
     * it.
     */
    protected String[] _filter;
    /**
     * Built lazily on the first visit to the drive list and reused on later visits.
     */
    protected IconEvents mycomputerIconsEvents;
    /**
     * Replaced with a new handler on every visit to a control-panel URL; null until the first such
     * visit.
     */
    protected IconEvents controlPanelIconsEvents;
    /**
     * Handlers for icons of real files and folders; the drive-list handler also forwards
     * double-clicks here, and new folders and dropped shortcuts get these handlers too.
     */
    protected IconEvents directoryIconsEvents = new IconEvents() {
        @Override
        public void IconDown(Icon icon, MotionEvent e) {
        }

        @Override
        public void IconUp(Icon icon, MotionEvent e) {
        }

        // A single click only reaches onFileClick for regular files; folders open on double click
        // instead. Errors from building the File, such as a null path, are only logged.
        @Override
        public void IconClick(Icon icon, MotionEvent e) {
            try {
                if (new File(icon.getAbsolutePathFile()).isFile()) {
                    onFileClick(icon, e);
                }

            } catch (Exception ex) {
                Log.e("WinExplorer", "IconEvents_IconClick: " + ex.getMessage());
            }
        }

        @Override
        public void IconLongClick(Icon icon, MotionEvent e) {
            // The menu is built for the icon's grandparent cast to IconLayout, so this assumes the
            // icon sits exactly two levels below that layout.
            ContextMenu ctx = Icon.getNewContextMenu(icon, (IconLayout) icon.getParent().getParent());
            ctx.show(e.getRawX(), e.getRawY());
        }

        // Directories open in place through goToDirectory, which skips the "sp|" check in goTo;
        // that check is not needed here because a File path of a real folder is passed. Anything
        // that is not an existing directory, including a missing path, goes to onFileDoubleClick.
        @Override
        public void IconDoubleClick(Icon icon, MotionEvent e) {
            File path = new File(icon.getAbsolutePathFile());
            if (path.isDirectory())
                goToDirectory(path);
            else
                onFileDoubleClick(icon, e);
        }

        @Override
        public void IconStartDrag(Icon icon, MotionEvent e) {

        }

        // Applies a label edit to disk and reverts the label to oldlabel whenever the change
        // fails. If the path is null or the file no longer exists, nothing happens and the new
        // label stays. For shortcuts, redefineIntentLabel is given the file and the new label, and
        // this handler then sets no new path. Any exception shows a modal error and restores the
        // old label.
        @Override
        public void IconRenamed(Icon icon, String oldlabel, String newlabel) {
            try {
                if (icon.getAbsolutePathFile() != null) {
                    File file = new File(icon.getAbsolutePathFile());
                    if (file.exists()) {
                        if (icon.isShortcut()) {
                            if (icon.redefineIntentLabel(file, newlabel)) {
                                // A shortcut file in the Desktop folder also has an icon on the
                                // desktop, found by the same absolute path, so its label is
                                // changed to match.
                                if (_currentUrl.equals(FilesUtilities.PATH_USERFOLDER + "/Desktop")) {
                                    Icon deskIcon = DesktopActivity.desktop.getIcon(icon.getAbsolutePathFile());
                                    deskIcon.setLabel(newlabel);
                                }

                            } else {
                                icon.setLabel(oldlabel);
                            }

                        } else {
                            // On the Desktop folder the rename goes through the desktop, so the
                            // file and the desktop icon change together. This icon's path is
                            // updated only if that rename succeeds; otherwise its label reverts.
                            if (_currentUrl.equals(FilesUtilities.PATH_USERFOLDER + "/Desktop")) {
                                Icon deskIcon = DesktopActivity.desktop.getIcon(icon.getAbsolutePathFile());
                                if (DesktopActivity.desktop.renameFileOrFolder(deskIcon, oldlabel, newlabel)) {
                                    deskIcon.setLabel(newlabel);
                                    // The new path is joined as a string, e.g. a current folder
                                    // ending in "/Desktop" plus "/" plus "Notes" gives a path
                                    // ending in "/Desktop/Notes".
                                    icon.setAbsolutePathFile(_currentUrl + "/" + newlabel);
                                    icon.setPath(_currentUrl + "/" + newlabel);
                                } else
                                    icon.setLabel(oldlabel);

                            } else
                                renameFileOrFolder(icon, oldlabel, newlabel);
                        }
                    }
                }

            } catch (Exception ex) {
                final Msgbox msg = new Msgbox(DesktopActivity.activity);
                msg.setTitle(R.string.error);
                msg.setStyle(ex.getMessage(),
                        MsgboxButtons.OK, MsgboxIcon.ERROR);
                Msgbox.showModal(msg);
                icon.setLabel(oldlabel);
            }
        }

        // Acts only when the shown folder is the Desktop folder, compared without case. It removes
        // the matching desktop icon view from its parent and passes this explorer icon on to the
        // desktop's own remove handler. In any other folder this handler does nothing.
        @Override
        public void IconRemove(Icon icon) {
            if (_currentUrl.equalsIgnoreCase(FilesUtilities.PATH_USERFOLDER + "/Desktop")) {
                Icon deskIcon = DesktopActivity.desktop.getIcon(icon.getAbsolutePathFile());
                ((ViewGroup) deskIcon.getParent()).removeView(deskIcon);
                DesktopActivity.desktop.iconEvents.IconRemove(icon);
            }
        }
    };

    /**
     * Picks a drawable for a location in the same format goTo takes. A null path gets the
     * my-computer image. A "sp|" URL loses its 3-character prefix, and then the 12 characters of
     * "controlpanel"; e.g. "sp|controlpanel/taskbar" becomes "controlpanel/taskbar", then
     * "/taskbar", and gets the taskbar image. Any other "/" subpage falls through to the
     * screen-locker image. The bare control panel gets its own image, and any other "sp|" URL gets
     * the launcher icon. Plain paths are matched exactly against the my-computer, external and
     * internal paths, and everything else gets the folder image.
     */
    public static Drawable getDirectoryDrawable(String path) {
        Drawable draw;

        if (path == null) {
            draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.winexplorer_mycomputer);

        } else if (path.startsWith("sp|")) {
            path = path.substring(3);
            if (path.startsWith("controlpanel")) {
                path = path.substring(12);
                if (path.startsWith("/")) {
                    if (path.startsWith("/users"))
                        draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.controlpanel_users);
                    else if (path.startsWith("/personalization"))
                        draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.controlpanel_personalization);
                    else if (path.startsWith("/taskbar"))
                        draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.ctrlpnl_taskbar);
                    else
                        draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.ctrlpnl_screenlocker);

                } else
                    draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.controlpanel);

            } else
                draw = DesktopActivity.activity.getResources().getDrawable(R.mipmap.ic_launcher);

        } else {
            if (path.equals(FilesUtilities.PATH_MYCOMPUTER))
                draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.winexplorer_mycomputer);

            else if (FilesUtilities.PATH_EXTERNAL != null && FilesUtilities.PATH_EXTERNAL.equals(path))
                draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.winexplorer_storage_sd);

            else if (FilesUtilities.PATH_INTERNAL.equals(path))
                draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.winexplorer_storage_primary);

            else
                draw = DesktopActivity.activity.getResources().getDrawable(R.drawable.icon_folder);
        }

        return draw;
    }

    /**
     * A null or empty startpath opens the drive list; any other value is handed to goTo.
     */
    public WinExplorer(Context context, String startpath) {
        super(context);
        init(startpath);
    }

    private void init(final String param) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The explorer layout is inflated into _layoutapp, the content area inherited from Window,
        // so the findViewById calls below can see its views.
        inflater.inflate(R.layout.winexplorer, _layoutapp);

        _total = (RelativeLayout) findViewById(R.id.winexplorer_total);
        _btnBack = (Button) findViewById(R.id.winexplorer_btnback);
        _txtUrl = (TextView) findViewById(R.id.winexplorer_txturl);

        _icons = (IconLayout) findViewById(R.id.winexplorer_icons);

        // Goes to the parent by cutting _currentUrl at its last '/'. For example,
        // "/storage/emulated/0/Download" becomes "/storage/emulated/0", and
        // "sp|controlpanel/users" (slash at index 15) becomes "sp|controlpanel". A URL with no
        // slash (-1) or with its only slash at index 0 is left unchanged.
        _btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int lastindex = _currentUrl.lastIndexOf('/');
                if (lastindex > 0)
                    goTo(_currentUrl.substring(0, lastindex));
            }
        });

        setIcon(DesktopActivity.activity.getResources().getDrawable(R.drawable.winexplorer_mycomputer));
        // The window gets a taskbar entry here; close removes it again.
        Taskbar.taskbar.addWindowIcon(this);

        // The first navigation runs about 10 ms after init returns, on the Handler of the
        // constructing thread; until then _currentUrl is null and the icon area is empty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (param == null || param.equals(""))
                    goTo(FilesUtilities.PATH_MYCOMPUTER);
                else
                    goTo(param);
            }

        }, 10);

        // Registers this window as a drop zone with itself as listener, so drags reach
        // OnDragZoneEntered and OnDropped.
        DragDropManager.getInstance().addWindowDropZone(this, this);
    }

    @Override
    public void changeColor(int color) {
        super.changeColor(color);
        // The inherited content area is painted as well, so the explorer body takes the window
        // colour too.
        _layoutapp.setBackgroundColor(color);
    }

    @Override
    public void close() {
        // The taskbar entry is removed before the base close runs, so each entry added in init is
        // taken away once.
        Taskbar.taskbar.removeWindowIcon(this);
        super.close();
    }

    public String getCurrentPath() {
        return _currentUrl;
    }

    public ViewGroup getSpecialLayout() {
        return _speciallayout;
    }

    /**
     * Both names are resolved against _currentUrl, so the icon must belong to the folder being
     * shown. If the target name already exists, a modal "already exists" error is shown and the
     * label reverts. If renameTo returns false, the label reverts with no message. On success, the
     * icon's stored paths point at the new absolute path.
     */
    private void renameFileOrFolder(Icon icon, String oldlabel, String newlabel) {
        File newpath = new File(_currentUrl, newlabel);
        if (!newpath.exists()) {
            File oldpath = new File(_currentUrl, oldlabel);
            if (oldpath.renameTo(newpath)) {
                icon.setAbsolutePathFile(newpath.getAbsolutePath());
                icon.setPath(newpath.getAbsolutePath());
            } else {
                icon.setLabel(oldlabel);
            }

        } else {
            final Msgbox msg = new Msgbox(DesktopActivity.activity);
            msg.setTitle(R.string.error);
            msg.setStyle(DesktopActivity.activity.getResources().getString(R.string.msgbox_error_alreadyexist),
                    MsgboxButtons.OK, MsgboxIcon.ERROR);
            Msgbox.showModal(msg);

            icon.setLabel(oldlabel);
        }
    }

    /**
     * Empties the special view and detaches it from _total. Callers check _speciallayout for null
     * first, because this method dereferences it directly.
     */
    private void freeSpecialLayout() {
        _speciallayout.removeAllViews();
        _total.removeView(_speciallayout);
        _speciallayout = null;
    }

    /**
     * The single routing point between special pages and real folders. A File is built only for
     * non-special paths.
     */
    private void goTo(final String path) {
        // Special folders (e.g. the control panel) use the "sp|" prefix
        if (path.startsWith("sp|")) {
            goToSpecialDirectory(path);

        } else
            goToDirectory(new File(path));
    }

    /**
     * Clears any control-panel page and all icons, then stores the absolute path as _currentUrl.
     * The my-computer path gets a fixed drive list with no background menu. Any other path gets a
     * "new folder" background menu and either its listing or an error box if it does not exist.
     */
    protected void goToDirectory(File file) {
        if (_speciallayout != null)
            freeSpecialLayout();

        _icons.removeAllViews();
        _currentUrl = file.getAbsolutePath();
        if (file.getAbsolutePath().equals(FilesUtilities.PATH_MYCOMPUTER)) {
            // Removing the background long-click handler means the drive list offers no "new
            // folder" menu.
            _icons.onLongClick = null;

            if (mycomputerIconsEvents == null)
                mycomputerIconsEvents = new IconEvents() {
                    @Override
                    public void IconDown(Icon icon, MotionEvent e) {
                    }

                    @Override
                    public void IconUp(Icon icon, MotionEvent e) {
                    }

                    @Override
                    public void IconClick(Icon icon, MotionEvent e) {
                    }

                    @Override
                    public void IconLongClick(Icon icon, MotionEvent e) {
                    }

                    @Override
                    public void IconDoubleClick(Icon icon, MotionEvent e) {
                        // Drive icons only react to double-clicks, and those are handed to the
                        // directory handler so a drive opens like a folder.
                        directoryIconsEvents.IconDoubleClick(icon, e);
                    }

                    @Override
                    public void IconStartDrag(Icon icon, MotionEvent e) {
                    }

                    @Override
                    public void IconRenamed(Icon icon, String oldlabel, String newlabel) {
                    }

                    @Override
                    public void IconRemove(Icon icon) {
                    }
                };

            setIcon(DesktopActivity.activity.getResources().getDrawable(R.drawable.winexplorer_mycomputer));
            Taskbar.taskbar.updateWindowIcon(this, getIcon());

            this._txtUrl.setText(DesktopActivity.activity.getResources().getString(R.string.specialfolders_mycomputer));

            Icon icon = new Icon(DesktopActivity.activity, IconTypeView.ICON_MEDIUM);
            icon.setLabel(R.string.localdisk);
            icon.setImage(R.drawable.winexplorer_storage_primary);
            icon.setIconEvents(mycomputerIconsEvents);
            Icon.loadIconIntention(icon, new File(FilesUtilities.PATH_INTERNAL));
            _icons.addIcon(icon);

            // The external storage icon appears only when an external path is known; the internal
            // one is always listed.
            if (FilesUtilities.PATH_EXTERNAL != null) {
                Icon icon1 = new Icon(DesktopActivity.activity, IconTypeView.ICON_MEDIUM);
                icon1.setLabel(R.string.externalstorage);
                icon1.setImage(R.drawable.winexplorer_storage_sd);
                icon1.setIconEvents(mycomputerIconsEvents);
                Icon.loadIconIntention(icon1, new File(FilesUtilities.PATH_EXTERNAL));
                _icons.addIcon(icon1);
            }

        } else {
            // A long press on empty space in a real folder opens a menu with a single "new folder"
            // item at the touch point.
            _icons.onLongClick = new EventOnLongClick() {
                @Override
                public void onLongClick(MotionEvent e) {
                    ContextMenu ctx = new ContextMenu(DesktopActivity.activity);
                    ContextMenuItem ctxitem = new ContextMenuItem(DesktopActivity.activity);
                    ctxitem.setText(R.string.winexplorer_contextmenu_newfolder);
                    ctxitem.setIcon(R.drawable.icon_folder);
                    ctxitem.setAction(new IContextMenuItemAction() {
                        @Override
                        public void ContextMenuItemClick(ContextMenuItem item) {
                            try {
                                // getNewFolder chooses the File inside the current folder, and
                                // mkdirs creates it together with any missing parents.
                                File newfolder = FilesUtilities.getNewFolder(new File(_currentUrl));
                                newfolder.mkdirs();

                                Icon icon = new Icon(DesktopActivity.activity, IconTypeView.ICON_MEDIUM);
                                icon.setLabel(newfolder.getName());
                                icon.setImage(R.drawable.icon_folder);
                                icon.setIconEvents(directoryIconsEvents);
                                Icon.loadIconIntention(icon, newfolder);
                                // The new icon gets focus and is added before rename mode starts,
                                // so the name typed by the user then goes through IconRenamed in
                                // directoryIconsEvents.
                                FocusManager.requestFocus(icon);
                                _icons.addIcon(icon);

                                // A folder created in the Desktop folder is also announced to the
                                // desktop so it shows up there.
                                if (_currentUrl.equalsIgnoreCase(FilesUtilities.PATH_USERFOLDER + "/Desktop"))
                                    DesktopActivity.desktop.addNewFolder(newfolder);

                                icon.renameModeOn();

                            } catch (Exception ex) {
                                final Msgbox msg = new Msgbox(DesktopActivity.activity);
                                msg.setTitle(R.string.error);
                                msg.setStyle(ex.getMessage(),
                                        MsgboxButtons.OK, MsgboxIcon.ERROR);
                                Msgbox.showModal(msg);
                            }
                        }
                    });
                    ctx.addMenuItem(ctxitem);
                    ctx.show(e.getRawX(), e.getRawY());
                }
            };
            setIcon(DesktopActivity.activity.getResources().getDrawable(R.drawable.icon_folder));
            Taskbar.taskbar.updateWindowIcon(this, getIcon());

            // The text is cleared and the path appended, so the field ends up holding just the
            // absolute path.
            this._txtUrl.setText("");
            _txtUrl.append(file.getAbsolutePath());
            if (file.exists()) {
                // The existing folder's children are listed with directory handlers and the
                // current filter.
                _icons.loadPath(file.listFiles(), directoryIconsEvents, _filter);

            } else {
                final Msgbox msg = new Msgbox(DesktopActivity.activity);
                msg.setTitle("Error");
                msg.setStyle(getResources().getString(R.string.winexplorer_msgbox_foldernotexist),
                        MsgboxButtons.OK, MsgboxIcon.ERROR);
                // The "folder does not exist" box is made modal to this window. _currentUrl
                // already holds the missing path and the icon area stays empty.
                msg.setModalTo(this);
                Msgbox.showModal(msg, this);
            }

        }
    }

    /**
     * Expects URLs of the form "sp|controlpanel" or "sp|controlpanel/page". The 3-character "sp|"
     * prefix is dropped first. Each known page builds its control-panel view, lays it out under
     * the URL text, adds it to _total and keeps it in _speciallayout so the next navigation
     * removes it. A "sp|" URL that is not a control-panel URL, or a page name not matched below,
     * only clears the view and sets _currentUrl.
     */
    protected void goToSpecialDirectory(String url) {
        if (_speciallayout != null)
            freeSpecialLayout();

        // Special pages have no background "new folder" menu.
        _icons.onLongClick = null;
        _icons.removeAllViews();
        _currentUrl = url;
        String path = url.substring(3);
        if (path.startsWith("controlpanel")) {
            controlPanelIconsEvents = new IconEvents() {
                @Override
                public void IconDown(Icon icon, MotionEvent e) {
                }

                @Override
                public void IconUp(Icon icon, MotionEvent e) {
                }

                @Override
                public void IconClick(Icon icon, MotionEvent e) {
                }

                @Override
                public void IconLongClick(Icon icon, MotionEvent e) {
                }

                @Override
                public void IconDoubleClick(Icon icon, MotionEvent e) {
                    // The icon's parameter is the "sp|controlpanel/..." URL given to defineIntent
                    // below, so a double-click opens that page directly.
                    goToSpecialDirectory(icon.getParameter());
                }

                @Override
                public void IconStartDrag(Icon icon, MotionEvent e) {
                }

                @Override
                public void IconRenamed(Icon icon, String oldlabel, String newlabel) {
                }

                @Override
                public void IconRemove(Icon icon) {
                }
            };

            // Removes the 12 characters of "controlpanel", leaving "" for the control-panel home
            // or a subpage such as "/users".
            path = path.substring(12);
            if (path.startsWith("/")) {
                if (path.startsWith("/users")) {
                    setIcon(DesktopActivity.activity.getResources().getDrawable(R.drawable.controlpanel_users));
                    Taskbar.taskbar.updateWindowIcon(this, getIcon());

                    this._txtUrl.setText(DesktopActivity.activity.getResources().getString(R.string.specialfolders_controlpanel_users));

                    ControlPanelUserAccount special = new ControlPanelUserAccount(DesktopActivity.activity);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    param.addRule(RelativeLayout.BELOW, R.id.winexplorer_txturl);
                    // The page copies the icon area's top margin, so it starts where the icons
                    // would start.
                    param.topMargin = ((RelativeLayout.LayoutParams) _icons.getLayoutParams()).topMargin;
                    _total.addView(special, param);
                    _speciallayout = special;

                } else if (path.startsWith("/personalization")) {
                    setIcon(DesktopActivity.activity.getResources().getDrawable(R.drawable.controlpanel_personalization));
                    Taskbar.taskbar.updateWindowIcon(this, getIcon());

                    this._txtUrl.setText(DesktopActivity.activity.getResources().getString(R.string.specialfolders_controlpanel_personalization));

                    ControlPanelPersonalization special = new ControlPanelPersonalization(DesktopActivity.activity);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    param.addRule(RelativeLayout.BELOW, R.id.winexplorer_txturl);
                    param.topMargin = ((RelativeLayout.LayoutParams) _icons.getLayoutParams()).topMargin;
                    _total.addView(special, param);
                    _speciallayout = special;

                } else if (path.startsWith("/taskbar")) {
                    setIcon(DesktopActivity.activity.getResources().getDrawable(R.drawable.ctrlpnl_taskbar));
                    Taskbar.taskbar.updateWindowIcon(this, getIcon());

                    this._txtUrl.setText(DesktopActivity.activity.getResources().getString(R.string.specialfolders_controlpanel_taskbar));

                    ControlPanelTaskbar special = new ControlPanelTaskbar(DesktopActivity.activity);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    param.addRule(RelativeLayout.BELOW, R.id.winexplorer_txturl);
                    param.topMargin = ((RelativeLayout.LayoutParams) _icons.getLayoutParams()).topMargin;
                    _total.addView(special, param);
                    _speciallayout = special;

                } else if (path.startsWith("/screenlocker")) {
                    setIcon(DesktopActivity.activity.getResources().getDrawable(R.drawable.ctrlpnl_screenlocker));
                    Taskbar.taskbar.updateWindowIcon(this, getIcon());

                    this._txtUrl.setText(DesktopActivity.activity.getResources().getString(R.string.locker));

                    ControlPanelLocker special = new ControlPanelLocker(DesktopActivity.activity);
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    param.addRule(RelativeLayout.BELOW, R.id.winexplorer_txturl);
                    param.topMargin = ((RelativeLayout.LayoutParams) _icons.getLayoutParams()).topMargin;
                    _total.addView(special, param);
                    _speciallayout = special;
                }

            } else {
                // The four home icons are added about 10 ms later, after the taskbar icon and
                // title below have been set. Each intent carries the "sp|" URL of its page as its
                // last argument, and the double-click handler reads it back as the parameter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Icon icon = new Icon(DesktopActivity.activity, IconTypeView.ICON_MEDIUM);
                        icon.defineIntent(false, "", IconType.APP_INTERNAL, "WinExplorer", "sp|controlpanel/users");
                        icon.setIconEvents(controlPanelIconsEvents);
                        icon.setLabel(R.string.specialfolders_controlpanel_users);
                        icon.setImage(R.drawable.controlpanel_users);
                        _icons.addIcon(icon);

                        icon = new Icon(DesktopActivity.activity, IconTypeView.ICON_MEDIUM);
                        icon.defineIntent(false, "", IconType.APP_INTERNAL, "WinExplorer", "sp|controlpanel/personalization");
                        icon.setIconEvents(controlPanelIconsEvents);
                        icon.setLabel(R.string.specialfolders_controlpanel_personalization);
                        icon.setImage(R.drawable.controlpanel_personalization);
                        _icons.addIcon(icon);

                        icon = new Icon(DesktopActivity.activity, IconTypeView.ICON_MEDIUM);
                        icon.defineIntent(false, "", IconType.APP_INTERNAL, "WinExplorer", "sp|controlpanel/taskbar");
                        icon.setIconEvents(controlPanelIconsEvents);
                        icon.setLabel(R.string.specialfolders_controlpanel_taskbar);
                        icon.setImage(R.drawable.ctrlpnl_taskbar);
                        _icons.addIcon(icon);

                        icon = new Icon(DesktopActivity.activity, IconTypeView.ICON_MEDIUM);
                        icon.defineIntent(false, "", IconType.APP_INTERNAL, "WinExplorer", "sp|controlpanel/screenlocker");
                        icon.setIconEvents(controlPanelIconsEvents);
                        icon.setLabel(R.string.locker);
                        icon.setImage(R.drawable.ctrlpnl_screenlocker);
                        _icons.addIcon(icon);
                    }
                }, 10);
                setIcon(DesktopActivity.activity.getResources().getDrawable(R.drawable.controlpanel));
                Taskbar.taskbar.updateWindowIcon(this, getIcon());

                this._txtUrl.setText(DesktopActivity.activity.getResources().getString(R.string.specialfolders_controlpanel));
            }
        }
    }

    /**
     * By default a double-clicked file runs its icon's action; subclasses can override this hook.
     */
    protected void onFileDoubleClick(Icon icon, MotionEvent e) {
        icon.execute();
    }

    /**
     * Empty hook for single clicks on files, kept for subclasses to override.
     */
    protected void onFileClick(Icon icon, MotionEvent e) {

    }

    @Override
    public void OnDragZoneEntered(View zone, Icon icon, int x, int y) {
        // Dragging an icon over the window brings it to focus so the drop lands in a visible
        // window.
        FocusManager.requestFocus(this);
    }

    @Override
    public void OnDragZoneLeft(View zone, Icon icon, int x, int y) {
    }

    /**
     * Drops onto the icon area itself are ignored here. A drop on any other zone of this window,
     * while the current path exists, creates a shortcut file in the shown folder. The file name is
     * the digits of System.currentTimeMillis() followed by ".lnk". The clone is marked as a
     * shortcut and its intent text is written into the file; the icon is added to the layout only
     * after that write succeeds.
     */
    @Override
    public void OnDropped(View zone, Icon icon, int x, int y) {
        if (zone != _icons) {
            File path = new File(_currentUrl);
            if (path.exists()) {
                try {
                    String fileName = String.valueOf(System.currentTimeMillis()) + ".lnk";
                    File file = new File(path.getAbsolutePath(), fileName);
                    // The exists and createNewFile check means a second drop in the same
                    // millisecond finds the name taken and adds nothing.
                    if (!file.exists() && file.createNewFile()) {
                        Icon newicon = icon.clone(IconTypeView.ICON_MEDIUM);
                        newicon.setImage(Icon.getIconImage(newicon));
                        newicon.setAbsolutePathFile(file.getAbsolutePath());
                        newicon.setIconEvents(directoryIconsEvents);
                        newicon.setIsShortcut(true);
                        newicon.addShortcutImage();
                        try {
                            FileWriter writer = new FileWriter(file);
                            writer.append(newicon.intentToString());
                            writer.flush();
                            writer.close();
                            _icons.addIcon(newicon);

                        } catch (Exception ex) {
                            Log.e("WinExplorer", "OnDropped(1): " + ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    Log.e("WinExplorer", "OnDropped(2): " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Chooses handlers by the icon's path: an exact match with the my-computer path gets the
     * drive-list handler, a "sp|controlpanel" prefix gets the control-panel handler, and any other
     * path gets the directory handler. The first two are null until their location has been
     * visited once, and a null path makes this throw.
     */
    public IconEvents getAsociatedEvent(Icon icon) {
        return (icon.getAbsolutePathFile().equals(FilesUtilities.PATH_MYCOMPUTER) ? mycomputerIconsEvents : icon.getAbsolutePathFile().startsWith("sp|controlpanel") ? controlPanelIconsEvents : directoryIconsEvents);
    }

}
