package net.elririx.android.web.base;

/**
 * Options of an InjectWebViewClient; no caller sets any.
 */
public class WebViewOption {
}
