/*
 * Chains a lifting tone curve, a warm channel scale and a small brightness lift, each on the
 * previous output.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/** Nashville look: washed-out, warm pink-peach tones with lifted shadows. */
public class FilterNashville extends GPUImageFilterGroup {

    public FilterNashville(Context context) {
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // Black rises to 0.15, mid grey to 0.55 and white drops to 0.95, flattening the range
        // before the colour steps.
        curve.setRgbCompositeControlPoints(new PointF[] {
                new PointF(0.0f, 0.15f), new PointF(0.5f, 0.55f), new PointF(1.0f, 0.95f)});
        addFilter(curve);
        addFilter(new GPUImageRGBFilter(1.12f, 1.0f, 0.95f));
        // Adds 0.05 to each channel; 0 would leave the picture unchanged.
        addFilter(new GPUImageBrightnessFilter(0.05f));
    }
}
