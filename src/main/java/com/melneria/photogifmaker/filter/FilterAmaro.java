/*
 * Chains exposure, contrast, a per-channel colour scale and a vignette; each filter works on the
 * result of the one added before it.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Amaro look: bright, airy exposure with a light cool cast and soft dark edges. */
public class FilterAmaro extends GPUImageFilterGroup {

    public FilterAmaro(Context context) {
        addFilter(new GPUImageExposureFilter(0.25f));
        addFilter(new GPUImageContrastFilter(1.1f));
        addFilter(new GPUImageRGBFilter(0.95f, 1.0f, 1.05f));
        // The picture is darkened towards black from 0.4 to 0.9 of the distance from the centre
        // (0.5, 0.5), leaving the middle as it is.
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.4f, 0.9f));
    }
}
