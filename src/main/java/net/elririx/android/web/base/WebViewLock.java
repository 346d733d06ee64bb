package net.elririx.android.web.base;

/**
 * Lock an InjectWebViewClient may share with other clients; no caller uses one.
 */
public class WebViewLock {
}
