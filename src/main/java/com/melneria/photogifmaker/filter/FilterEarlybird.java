/*
 * Chains a partial sepia, a softer contrast and a brown-tinted vignette, in that order.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Earlybird look: vintage sepia warmth, soft contrast and a brown vignette. */
public class FilterEarlybird extends GPUImageFilterGroup {

    public FilterEarlybird(Context context) {
        // At 0.4 the sepia-toned colour is blended in at 40%, with 60% of the original kept.
        addFilter(new GPUImageSepiaFilter(0.4f));
        addFilter(new GPUImageContrastFilter(0.9f));
        // The edges fade to the colour (0.25, 0.15, 0.05) rather than black.
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.25f, 0.15f, 0.05f}, 0.3f, 0.8f));
    }
}
