// Stand-in for the com.cjt2325.cameralibrary camera view (a device: not rebuilt here). There is no camera: a tap is
// the shutter and hands on a blank frame; where the features allow recording, a long press "records" an empty file
// under the save-video path. Its tip shows, and its back button calls the left-click listener.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.IOException;

public class JCameraView extends FrameLayout {
    private static final int RECORD = 2;
    private final TextView tip;
    private int features;
    private String saveVideoPath;
    private JCameraListener cameraListener;
    private ErrorListener errorListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraListener != null) {
                    cameraListener.captureSuccess(frame());
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if ((features & RECORD) == 0 || cameraListener == null) {
                    return false;
                }
                File video = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
                try {
                    video.getParentFile().mkdirs();
                    video.createNewFile();
                } catch (IOException e) {
                    if (errorListener != null) {
                        errorListener.onError();
                    }
                    return true;
                }
                cameraListener.recordSuccess(video.getPath(), frame());
                return true;
            }
        });
    }

    private Bitmap frame() {
        return Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    /** 257: photos only; 259: photos and videos. */
    public void setFeatures(int features) {
        this.features = features;
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    /**
     * The bit rate is ignored in this stub, whereas the library applies it to the video it
     * records.
     */
    public void setMediaQuality(int bitRate) {
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setLeftClickListener(ClickListener leftClickListener) {
        this.leftClickListener = leftClickListener;
    }

    /**
     * This is empty in this stub, whereas the library opens the camera preview again here.
     */
    public void onResume() {
    }

    /**
     * This is empty in this stub, whereas the library releases the camera here.
     */
    public void onPause() {
    }
}
