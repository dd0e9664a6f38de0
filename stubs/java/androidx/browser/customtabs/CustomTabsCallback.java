// Stand-in for androidx.browser (not served here), written for the Facebook SDK the app signs in
// with: only the members it calls.
package androidx.browser.customtabs;

/** Callbacks of a Custom Tabs session. */
public class CustomTabsCallback {
}
