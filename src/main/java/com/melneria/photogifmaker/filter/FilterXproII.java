/*
 * Raises contrast and saturation, bends the blue channel alone with a tone curve, then adds a
 * black vignette; the curve acts on values already stretched by contrast.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** X-Pro II look: cross-processed, high contrast with blue shadows, yellow highlights and a vignette. */
public class FilterXproII extends GPUImageFilterGroup {

    public FilterXproII(Context context) {
        addFilter(new GPUImageContrastFilter(1.3f));
        addFilter(new GPUImageSaturationFilter(1.2f));
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // Blue 0 becomes 0.15 and blue 1 becomes 0.85, so shadows turn bluish and highlights,
        // short of blue, turn yellowish; red and green keep the default straight curves.
        curve.setBlueControlPoints(new PointF[] {
                new PointF(0.0f, 0.15f), new PointF(0.5f, 0.5f), new PointF(1.0f, 0.85f)});
        addFilter(curve);
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.3f, 0.75f));
    }
}
