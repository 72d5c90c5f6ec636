/*
 * Darkens, desaturates, tints and vignettes the picture, in the order added.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Sutro look: dark, desaturated purple-brown tones with a heavy vignette. */
public class FilterSutro extends GPUImageFilterGroup {

    public FilterSutro(Context context) {
        // Subtracts 0.1 from each channel, so a channel at 0.1 or below ends at black.
        addFilter(new GPUImageBrightnessFilter(-0.1f));
        addFilter(new GPUImageSaturationFilter(0.6f));
        // Green drops to 0.9 while red and blue stay at or above 1, which leans the colours
        // towards purple.
        addFilter(new GPUImageRGBFilter(1.05f, 0.9f, 1.02f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.25f, 0.7f));
    }
}
