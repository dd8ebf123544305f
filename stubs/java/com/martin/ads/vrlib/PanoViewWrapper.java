// Stand-in for the com.martin.ads.vrlib panorama player (a renderer: not rebuilt here). It draws nothing; in touch
// mode it consumes the touches on the surface.
package com.martin.ads.vrlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.martin.ads.vrlib.constant.PanoMode;
import com.martin.ads.vrlib.ui.Pano360ConfigBundle;
import com.martin.ads.vrlib.utils.StatusHelper;

public class PanoViewWrapper {
    private final StatusHelper statusHelper = new StatusHelper();

    public static PanoViewWrapper with(Context context) {
        return new PanoViewWrapper();
    }

    public PanoViewWrapper setConfig(Pano360ConfigBundle config) {
        return this;
    }

    public PanoViewWrapper setGlSurfaceView(GLSurfaceView glSurfaceView) {
        return this;
    }

    public PanoViewWrapper init() {
        return this;
    }

    public StatusHelper getStatusHelper() {
        return statusHelper;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return statusHelper.getPanoInteractiveMode() == PanoMode.TOUCH;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void releaseResources() {
    }
}
