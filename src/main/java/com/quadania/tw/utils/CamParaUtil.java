/*
 * Chooses a camera picture or preview size whose width/height ratio is within 0.03 of a target
 * ratio. Both public methods share choose and are reached through a lazily created, synchronized
 * singleton.
 */
package com.quadania.tw.utils;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相机参数: 按屏幕宽高比选拍照和预览尺寸
 */
public class CamParaUtil {

    /** 宽高比允许的误差 **/
    private static final float RATE_DIFF = 0.03f;

    private static CamParaUtil instance;

    public static synchronized CamParaUtil getInstance() {
        if (instance == null) {
            instance = new CamParaUtil();
        }
        return instance;
    }

    /**
     * Sorting by ascending width means the first match in choose is the narrowest acceptable size.
     */
    private final Comparator<Camera.Size> byWidth = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size a, Camera.Size b) {
            return a.width - b.width;
        }
    };

    /**
     * 宽高比与 rate 相符、宽度不小于 minWidth 的最小尺寸; 没有时取最接近宽高比的最大尺寸
     */
    private Camera.Size choose(List<Camera.Size> sizes, float rate, int minWidth) {
        // Sorting a copy keeps the caller's list in its original order. sizes must not be empty,
        // because the fallback reads the last element.
        List<Camera.Size> list = new ArrayList<Camera.Size>(sizes);
        Collections.sort(list, byWidth);
        for (Camera.Size s : list) {
            if (s.width >= minWidth && Math.abs(s.width / (float) s.height - rate) <= RATE_DIFF) {
                return s;
            }
        }
        // Fallback: scan from the widest size down and keep the smallest ratio gap, with ties
        // going to the wider size. For example, with rate 1.78 and minWidth 1920, neither 1280x720
        // nor 1600x1200 passes the first loop. Then 1280x720 (gap about 0.002) wins over 1600x1200
        // (gap about 0.45).
        Camera.Size best = list.get(list.size() - 1);
        float bestDiff = Float.MAX_VALUE;
        for (int i = list.size() - 1; i >= 0; i--) {
            Camera.Size s = list.get(i);
            float diff = Math.abs(s.width / (float) s.height - rate);
            if (diff < bestDiff) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    public Camera.Size getPropPictureSize(List<Camera.Size> sizes, float rate, int minWidth) {
        return choose(sizes, rate, minWidth);
    }

    public Camera.Size getPropPreviewSize(List<Camera.Size> sizes, float rate, int minWidth) {
        return choose(sizes, rate, minWidth);
    }
}
