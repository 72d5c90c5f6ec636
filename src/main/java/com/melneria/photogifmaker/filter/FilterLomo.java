/*
 * Chains strong contrast, strong saturation and a tight black vignette, in the order added.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Lomo look: vivid saturated colours, strong contrast and a heavy vignette. */
public class FilterLomo extends GPUImageFilterGroup {

    public FilterLomo(Context context) {
        addFilter(new GPUImageContrastFilter(1.4f));
        addFilter(new GPUImageSaturationFilter(1.5f));
        // Darkening starts at 0.2 of the distance from the centre and is full black from 0.7
        // outward.
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.2f, 0.7f));
    }
}
