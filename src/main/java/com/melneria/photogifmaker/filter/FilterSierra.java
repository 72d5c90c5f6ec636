/*
 * Chains a flattening tone curve, lower contrast, lower saturation and a wide black vignette, each
 * applied to the previous result.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Sierra look: faded, soft low-contrast tones with a subtle vignette. */
public class FilterSierra extends GPUImageFilterGroup {

    public FilterSierra(Context context) {
        GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
        // Black maps to 0.1, mid grey to 0.52 and white to 0.92; the contrast of 0.85 that follows
        // pulls the tones further towards the middle.
        curve.setRgbCompositeControlPoints(new PointF[] {
                new PointF(0.0f, 0.1f), new PointF(0.5f, 0.52f), new PointF(1.0f, 0.92f)});
        addFilter(curve);
        addFilter(new GPUImageContrastFilter(0.85f));
        addFilter(new GPUImageSaturationFilter(0.9f));
        // Darkening begins only at 0.45 from the centre and is complete at 0.95, so a large
        // central area is untouched.
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, 0.45f, 0.95f));
    }
}
