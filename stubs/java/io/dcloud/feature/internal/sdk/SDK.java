// Stand-in for the io.dcloud HTML5+ runtime (a host program that is not rebuilt here): the runtime's current app,
// its activity-result listeners and its first page (one WebView).
package io.dcloud.feature.internal.sdk;

import android.content.Intent;
import android.webkit.WebView;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

public class SDK {
    public static class App implements IApp {
        private final List<ISysEventListener> resultListeners = new ArrayList<>();
        public WebView firstPage;

        @Override
        public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
            if (type == ISysEventListener.SysEventType.onActivityResult) {
                resultListeners.add(listener);
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (ISysEventListener listener : new ArrayList<>(resultListeners)) {
                listener.onExecute(ISysEventListener.SysEventType.onActivityResult,
                        new Object[]{requestCode, resultCode, data});
            }
        }
    }

    private static App currentApp;

    public static App startApp() {
        currentApp = new App();
        return currentApp;
    }

    public static App obtainCurrentApp() {
        return currentApp;
    }

    public static IWebview obatinFirstPage(IApp app) {
        final WebView page = ((App) app).firstPage;
        return new IWebview() {
            @Override
            public WebView obtainWebview() {
                return page;
            }
        };
    }
}
