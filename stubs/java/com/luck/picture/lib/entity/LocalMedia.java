// Stand-in for the com.luck.picture.lib gallery picker (no reachable registry serves it): one picked item.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Nothing is compressed here: the caller uploads the original. */
    public String getCompressPath() {
        return null;
    }
}
