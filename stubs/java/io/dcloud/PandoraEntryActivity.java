// Stand-in for the io.dcloud HTML5+ runtime (a host program that is not rebuilt here): the entry activity. It shows
// the first page of the current app in one WebView and calls onAppStart once it is created.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.feature.internal.sdk.SDK;

public class PandoraEntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SDK.App app = SDK.obtainCurrentApp() != null ? SDK.obtainCurrentApp() : SDK.startApp();
        app.firstPage = new WebView(this);
        setContentView(app.firstPage);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onAppStart(app);
            }
        });
    }

    /** Called when the first page is up. */
    public void onAppStart(IApp app) {
    }
}
