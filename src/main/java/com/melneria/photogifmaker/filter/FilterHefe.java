/*
 * Chains contrast, saturation, a white-balance shift and a black vignette; each step works on the
 * previous step's output.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/** Hefe look: rich warm colours, high contrast and saturation, dark vignette. */
public class FilterHefe extends GPUImageFilterGroup {

    public FilterHefe(Context context) {
        addFilter(new GPUImageContrastFilter(1.3f));
        addFilter(new GPUImageSaturationFilter(1.3f));
        // GPUImage treats 5000 as the neutral temperature, so 7000 moves the colours towards warm;
        // a tint of 0 adds no green or magenta.
        addFilter(new GPUImageWhiteBalanceFilter(7000.0f, 0.0f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.3f, 0.75f));
    }
}
