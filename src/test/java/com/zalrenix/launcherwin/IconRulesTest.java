package com.zalrenix.launcherwin;

import android.graphics.Point;

import com.zalrenix.launcherwin.component.icon.Icon;
import com.zalrenix.launcherwin.component.icon.IconType;
import com.zalrenix.launcherwin.component.iconlayout.IconLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IconRulesTest {
    private File desktop;

    @Before
    public void setUp() {
        Host.storage();
        desktop = Host.desktopFolder();
    }

    private static Icon iconAt(int x, int y) {
        for (Icon icon : Host.desktopIcons())
            if (Host.position(icon).equals(x, y))
                return icon;
        return null;
    }

    @Test
    public void desktopGridFillsColumnsSnapsToCellsAndPushesOccupants() throws Exception {
        for (int i = 0; i < 6; i++)
            Host.write(new File(desktop, "f" + i + ".txt"), "");
        Host.start();
        Desktop desk = DesktopActivity.desktop;

        // 320x470 desktop, 80x80 cells: five rows in a column, then the next column.
        Set<Point> cells = new HashSet<>();
        for (Icon icon : Host.desktopIcons())
            cells.add(Host.position(icon));
        Set<Point> expected = new HashSet<>();
        for (int y = 0; y <= 320; y += 80)
            expected.add(new Point(0, y));
        expected.add(new Point(80, 0));
        assertEquals(expected, cells);

        // A cell crossing the bottom edge steps back one cell; a free cell pushes nobody.
        Icon moved = iconAt(80, 0);
        assertFalse(desk.MoveIcon(moved, 250, 430));
        Host.idle(50);
        assertEquals(new Point(240, 320), Host.position(moved));

        // An occupant is pushed down its column, and past the last row to the next column.
        Icon first = iconAt(0, 0), second = iconAt(0, 80), last = iconAt(0, 320);
        assertTrue(desk.MoveIcon(moved, 10, 330));
        Host.idle(50);
        assertEquals(new Point(0, 320), Host.position(moved));
        assertEquals(new Point(80, 0), Host.position(last));

        // Past the last column a pushed icon wraps to the first cell, pushing on from there.
        assertFalse(desk.MoveIcon(second, 245, 325));
        Host.idle(50);
        assertTrue(desk.MoveIcon(last, 245, 325));
        Host.idle(50);
        assertEquals(new Point(240, 320), Host.position(last));
        assertEquals(new Point(0, 0), Host.position(second));
        assertEquals(new Point(0, 80), Host.position(first));

        // A layout filling columns closes a gap in the same column order.
        IconLayout layout = new IconLayout(DesktopActivity.activity);
        layout.setHorizontalFill(true);
        layout.layout(0, 0, 160, 160);
        Icon[] icons = new Icon[4];
        for (int i = 0; i < icons.length; i++)
            layout.addIcon(icons[i] = new Icon(DesktopActivity.activity));
        assertEquals(new Point(80, 0), Host.position(icons[2]));
        layout.removeIcon(icons[0]);
        Host.idle(50);
        assertEquals(new Point(0, 80), Host.position(icons[2]));
        assertEquals(new Point(80, 0), Host.position(icons[3]));
    }

    @Test
    public void shortcutFilesAreReadAndTheirLabelRewritten() throws Exception {
        Host.start();
        File lnk = new File(desktop, "cp.lnk");
        Host.write(lnk, "[PATH]WinExplorer\n[LABEL]Panel\n[TYPE]10\n[PARAMETERS]sp|controlpanel");
        Icon icon = new Icon(DesktopActivity.activity);
        Icon.loadIconIntention(icon, lnk);
        assertTrue(icon.isShortcut());
        assertEquals("WinExplorer", icon.getIconPath());
        assertEquals(IconType.APP_INTERNAL, icon.getIconType());
        assertEquals("sp|controlpanel", icon.getParameter());
        assertEquals(lnk.getPath(), icon.getAbsolutePathFile());

        // An empty parameter reads back as none, and is written back as empty.
        File pad = new File(desktop, "pad.lnk");
        Host.write(pad, "[PATH]Notepad\n[LABEL]Pad\n[TYPE]10\n[PARAMETERS]\n");
        Icon.loadIconIntention(icon, pad);
        assertNull(icon.getParameter());
        icon.setLabel("Pad");
        assertEquals(String.join(System.getProperty("line.separator"), "[PATH]Notepad", "[LABEL]Pad", "[TYPE]10", "[PARAMETERS]"), icon.intentToString());

        // Only the label line changes; a file with more lines is left alone.
        assertTrue(icon.redefineIntentLabel(pad, "Editor"));
        assertEquals(String.join(System.getProperty("line.separator"), "[PATH]Notepad", "[LABEL]Editor", "[TYPE]10", "[PARAMETERS]"), Host.read(pad));
        Host.write(pad, "[PATH]Notepad\n[LABEL]Pad\n[TYPE]10\n[PARAMETERS]\nmore");
        assertFalse(icon.redefineIntentLabel(pad, "Editor"));
        assertTrue(Host.read(pad).contains("[LABEL]Pad"));

        // A file that is not a shortcut falls back to its own path.
        File junk = new File(desktop, "junk.lnk");
        Host.write(junk, "junk");
        Icon.loadIconIntention(icon, junk);
        assertEquals(junk.getAbsolutePath(), icon.getIconPath());
        assertEquals(junk.getAbsolutePath(), icon.getAbsolutePathFile());
    }
}
