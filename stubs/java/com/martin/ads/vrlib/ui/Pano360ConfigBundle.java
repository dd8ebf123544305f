// Stand-in for the com.martin.ads.vrlib panorama player (a renderer: not rebuilt here): what the player shows.
package com.martin.ads.vrlib.ui;

public class Pano360ConfigBundle {
    public static Pano360ConfigBundle newInstance() {
        return new Pano360ConfigBundle();
    }

    public Pano360ConfigBundle setFilePath(String filePath) {
        return this;
    }

    public Pano360ConfigBundle setRemoveHotspot(boolean removeHotspot) {
        return this;
    }

    public Pano360ConfigBundle setPlaneModeEnabled(boolean planeModeEnabled) {
        return this;
    }
}
