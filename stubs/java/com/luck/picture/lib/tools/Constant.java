// Stand-in for the com.luck.picture.lib gallery picker (no reachable registry serves it): its folder names.
package com.luck.picture.lib.tools;

public final class Constant {
    public static final String IMAGE_CACHE = "/picture_cache";
}
