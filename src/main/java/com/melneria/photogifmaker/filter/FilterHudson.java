/*
 * Chains exposure, contrast, a blue-leaning colour scale and a black vignette, applied in the
 * order added.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Hudson look: bright, icy blue tint with raised contrast and dark edges. */
public class FilterHudson extends GPUImageFilterGroup {

    public FilterHudson(Context context) {
        // Exposure counts in stops: 0.15 multiplies each channel by 2^0.15, about 1.11.
        addFilter(new GPUImageExposureFilter(0.15f));
        addFilter(new GPUImageContrastFilter(1.2f));
        // A grey of 0.5 becomes (0.45, 0.5, 0.56).
        addFilter(new GPUImageRGBFilter(0.9f, 1.0f, 1.12f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.35f, 0.85f));
    }
}
