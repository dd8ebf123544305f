// Stand-in for the com.cjt2325.cameralibrary camera view (a device: not rebuilt here).
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {
    void onClick();
}
