/*
 * Chains a small exposure lift, contrast, a red-orange channel scale and a red-tinted vignette, in
 * that order.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Toaster look: burnt, warm orange-red centre fading to dark red edges. */
public class FilterToaster extends GPUImageFilterGroup {

    public FilterToaster(Context context) {
        // Exposure 0.1 multiplies each channel by 2^0.1, about 1.07.
        addFilter(new GPUImageExposureFilter(0.1f));
        addFilter(new GPUImageContrastFilter(1.2f));
        addFilter(new GPUImageRGBFilter(1.2f, 1.0f, 0.85f));
        // The edges fade to the colour (0.3, 0.05, 0) rather than to black.
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.3f, 0.05f, 0.0f}, 0.25f, 0.75f));
    }
}
