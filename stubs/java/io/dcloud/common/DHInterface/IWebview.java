// Stand-in for the io.dcloud HTML5+ runtime (a host program that is not rebuilt here): a page of the web app.
package io.dcloud.common.DHInterface;

import android.webkit.WebView;

public interface IWebview {
    WebView obtainWebview();
}
