/*
 * Embeds a WebView as a small browser inside a desktop window, with back and forward buttons, an
 * address field and one button that acts as go, cancel or reload. init inflates the layout, wires
 * the listeners and then loads either the first parameter or a default search page. The field
 * _enterState is shared by the button handler, the address field's TextWatcher and the
 * WebViewClient callbacks, so the button icon follows the page lifecycle: typing sets "go", page
 * start sets "cancel", and page finish sets "reload". goTo is the single entry point for
 * navigation: it completes a bare address and hides the soft keyboard before loading.
 */
package com.zalrenix.launcherwin.program.iexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrenix.launcherwin.DesktopActivity;
import com.zalrenix.launcherwin.R;
import com.zalrenix.launcherwin.component.taskbar.Taskbar;
import com.zalrenix.launcherwin.component.window.Window;

@SuppressWarnings("deprecation")
public class IExplorer extends Window {

    private ImageButton _favicon;
    private EditText _url;
    private Button _enter;
    private Button _back;
    private Button _next;
    private RelativeLayout _bar;
    private WebView _web;
    /**
     * Button mode: 0 means the address was edited and a click navigates, 2 means a page is loading
     * and a click cancels, 1 means the page is loaded or stopped and a click reloads.
     */
    private int _enterState;

    public IExplorer(Context context) {
        super(context);
        init(context, null);
    }

    public IExplorer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null);
    }

    public IExplorer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, null);
    }

    /**
     * This is the only constructor that passes real parameters; the others pass null, which makes
     * init open the default page.
     */
    public IExplorer(Context context, String[] parameters) {
        super(context);
        init(context, parameters);
    }

    private void init(Context context, String[] parameters) {

        setIcon(R.drawable.iexplorer);

        Taskbar.taskbar.addWindowIcon(this);

        // Views are inflated into the inherited _layoutapp container, so every findViewById below
        // must run after this call.
        inflate(DesktopActivity.activity, R.layout.iexplorer, _layoutapp);

        _bar = (RelativeLayout) findViewById(R.id.iexplorer_bar);
        _web = (WebView) findViewById(R.id.iexplorer_web);
        _back = (Button) findViewById(R.id.iexplorer_back);
        _next = (Button) findViewById(R.id.iexplorer_next);
        _url = (EditText) findViewById(R.id.iexplorer_url);
        _enter = (Button) findViewById(R.id.iexplorer_enter);
        _favicon = (ImageButton) findViewById(R.id.iexplorer_favicon);
        // _webClient is a field initializer, and those run before this constructor's call to init,
        // so it is already set here.
        _web.setWebViewClient(_webClient);
        _web.requestFocusFromTouch();
        _web.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                // The back key is consumed only on key-down and only when there is history to go
                // back to; otherwise it returns false and the key passes on to the window.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (_web.canGoBack()) {
                        _web.goBack();
                        handled = true;
                    }
                }
                return handled;
            }
        });

        try {
            _web.setWebChromeClient(new WebChromeClient() {
            });
        } catch (Exception ex) {
            //Si falla, sigue trabajando con normalidad
        }
        WebSettings ws = _web.getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setPluginState(WebSettings.PluginState.ON);

        _back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _web.goBack();
            }
        });

        _next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _web.goForward();
            }
        });

        _enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 2, cancelling only stops the load, so the button changes to reload by
                // hand here; onPageFinished is not relied on for this change.
                if (_enterState == 1) {
                    _web.reload();
                } else if (_enterState == 2) {
                    _web.stopLoading();
                    _enterState = 1;
                    _enter.setBackgroundResource(R.drawable.iexplorer_reload);
                } else {
                    goTo(_url.getText().toString());
                }
            }
        });

        _enterState = 0;

        _url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit to the address, including setText calls from the page callbacks,
                // returns the button to "go" mode.
                if (!(_enterState == 0)) {
                    _enterState = 0;
                    _enter.setBackgroundResource(R.drawable.iexplorer_enter);
                }
            }
        });

        _url.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts a hardware Enter, on its key-down only, or the IME "go" action. Returning
                // true consumes every editor action, including ones that do not navigate.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_GO) {
                    goTo(_url.getText().toString());
                }
                return true;
            }
        });

        // A null array, an empty array or a null first element all fall back to the default page;
        // only the first element is used.
        if (parameters != null) {
            if (parameters.length > 0) {
                if (parameters[0] != null) {
                    goTo(parameters[0]);
                } else {
                    goTo("https://www.google.com");
                }
            } else {
                goTo("https://www.google.com");
            }
        } else {
            goTo("https://www.google.com");
        }
    }

    private WebViewClient _webClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A start event without a favicon keeps the icon that is already shown.
            if (favicon != null) {
                _favicon.setImageBitmap(favicon);
            }

            // setText fires the TextWatcher, which sets the mode to 0; the mode is changed to 2
            // only after this line, so the final state is "loading".
            _url.setText(url);

            if (!(_enterState == 2)) {
                _enterState = 2;
                _enter.setBackgroundResource(R.drawable.iexplorer_cancel);
            }

            // The history buttons are refreshed only when a page starts, based on the WebView's
            // back and forward history at that moment.
            _back.setEnabled(_web.canGoBack());
            _next.setEnabled(_web.canGoForward());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Title, address and icon are taken from the finished page; as with page start,
                // setText resets the mode to 0 just before the mode is set to 1. Any exception is
                // logged and does not stop the window.
                setTitle(view.getTitle());
                _url.setText(url);
                _favicon.setImageBitmap(view.getFavicon());

                if (!(_enterState == 1)) {
                    _enterState = 1;
                    _enter.setBackgroundResource(R.drawable.iexplorer_reload);
                }
            } catch (Exception ex) {
                Log.e("IExplorer", "onPageFinished: " + ex.getMessage());
            }
        }
    };

    public void goTo(String url) {

        if (!url.startsWith("www.")
                && !url.startsWith("http://")
                && !url.startsWith("https://")) {
            url = "www." + url;
        }

        if (!url.startsWith("http://")
                && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        // Hides the keyboard of whichever view has focus in the activity, then loads the page and
        // clears focus from the address field.
        View view = DesktopActivity.activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) DesktopActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        _web.loadUrl(url);
        _url.clearFocus();
    }

    @Override
    public void changeColor(int color) {
        super.changeColor(color);
        // Besides the base window colour, the app area behind the browser is painted in the same
        // colour.
        _layoutapp.setBackgroundColor(color);
    }

    @Override
    public void focusLost() {
        // The soft keyboard is hidden when the window loses focus, so it does not stay on screen
        // over another window.
        super.focusLost();

        View view = DesktopActivity.activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) DesktopActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void close() {
        // The base window closes first, then the WebView is blanked, its memory is freed and it is
        // destroyed; any failure during this teardown is only logged.
        super.close();

        try {
            _webClient = null;
            _web.loadUrl("about:blank");
            _web.freeMemory();
            _web.destroy();
            _web = null;
        } catch (Exception ex) {
            Log.d("IExplorer-close", ex.getMessage());
        }
    }



}
