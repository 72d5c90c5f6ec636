/*
 * Chains three GPUImage filters; GPUImageFilterGroup runs them in the order added, each on the
 * output of the one before, so the saturation boost works on the already lifted tones.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/** 1977 look: faded, rosy-pink tones with lifted blacks. */
public class Filter1977 extends GPUImageFilterGroup {

    public Filter1977(Context context) {
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // Maps black to 0.12, mid grey 0.5 to 0.56 and white to 0.95, so no pixel stays fully
        // black or white.
        curve.setRgbCompositeControlPoints(new PointF[] {
                new PointF(0.0f, 0.12f), new PointF(0.5f, 0.56f), new PointF(1.0f, 0.95f)});
        addFilter(curve);
        addFilter(new GPUImageSaturationFilter(1.2f));
        addFilter(new GPUImageRGBFilter(1.1f, 0.95f, 1.0f));
    }
}
