package com.zalrenix.launcherwin;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalrenix.launcherwin.program.WinProgramInfo;
import com.zalrenix.launcherwin.program.iexplorer.IExplorer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private IExplorer browser;
    private WebView web;
    private EditText url;

    @Before
    public void setUp() {
        Host.storage();
        Host.start();
        browser = (IExplorer) WinProgramInfo.executeApplication("IExplorer", null);
        web = (WebView) browser.findViewById(R.id.iexplorer_web);
        url = (EditText) browser.findViewById(R.id.iexplorer_url);
    }

    private ShadowWebView page() {
        return shadowOf(web);
    }

    private void enter() {
        browser.findViewById(R.id.iexplorer_enter).performClick();
    }

    @Test
    public void browserLoadsTypedAddressesAndGoesBackAndForward() {
        // A new browser opens on the Google home page.
        assertEquals("https://www.google.com", page().getLastLoadedUrl());

        url.setText("example.com");
        enter();
        assertEquals("http://www.example.com", page().getLastLoadedUrl());

        url.setText("https://example.org/a");
        // The keyboard's Go action loads like the enter button, and a full https address is kept
        // as typed.
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.org/a", page().getLastLoadedUrl());

        // The host keeps the history of visited pages.
        page().pushEntryToHistory("http://www.example.com");
        page().pushEntryToHistory("https://example.org/a");
        // Back and forward move web.getUrl along the two pushed entries.
        browser.findViewById(R.id.iexplorer_back).performClick();
        assertEquals("http://www.example.com", web.getUrl());
        browser.findViewById(R.id.iexplorer_next).performClick();
        assertEquals("https://example.org/a", web.getUrl());
    }

    @Test
    public void addressesGetWwwAndHttpOnlyWhenMissing() {
        browser.goTo("www.example.com");
        assertEquals("http://www.example.com", page().getLastLoadedUrl());
        browser.goTo("http://example.com");
        assertEquals("http://example.com", page().getLastLoadedUrl());
        browser.goTo("localhost/page");
        assertEquals("http://www.localhost/page", page().getLastLoadedUrl());
    }

    @Test
    public void enterButtonCancelsWhileLoadingAndReloadsAfter() {
        // A started load copies its URL into the address field.
        page().getWebViewClient().onPageStarted(web, "http://www.example.com/", null);
        assertEquals("http://www.example.com/", url.getText().toString());
        // While loading the button cancels: no new load, and then it reloads.
        enter();
        assertEquals(0, page().getReloadInvocations());
        assertEquals("https://www.google.com", page().getLastLoadedUrl());
        // After the cancel, a second press reloads the current page.
        enter();
        assertEquals(1, page().getReloadInvocations());

        page().getWebViewClient().onPageStarted(web, "http://www.example.com/", null);
        page().getWebViewClient().onPageFinished(web, "http://www.example.com/");
        // Once the page has finished, enter reloads, so the count becomes 2.
        enter();
        assertEquals(2, page().getReloadInvocations());

        // Editing the address turns it back into go.
        url.setText("example.net");
        enter();
        assertEquals(2, page().getReloadInvocations());
        assertEquals("http://www.example.net", page().getLastLoadedUrl());
        // Going to a typed address takes focus off the address field; the page runs with
        // JavaScript enabled.
        assertFalse(url.hasFocus());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
