// Stand-in for the com.martin.ads.vrlib panorama player (a renderer: not rebuilt here): the player's modes.
package com.martin.ads.vrlib.utils;

import com.martin.ads.vrlib.constant.PanoMode;

public class StatusHelper {
    private PanoMode interactiveMode;

    public PanoMode getPanoInteractiveMode() {
        return interactiveMode;
    }

    public void setPanoInteractiveMode(PanoMode mode) {
        interactiveMode = mode;
    }

    public void setPanoDisPlayMode(PanoMode mode) {
    }
}
