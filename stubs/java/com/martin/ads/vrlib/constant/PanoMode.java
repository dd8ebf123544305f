// Stand-in for the com.martin.ads.vrlib panorama player (a renderer: not rebuilt here).
package com.martin.ads.vrlib.constant;

public enum PanoMode {
    TOUCH, SINGLE_SCREEN
}
