/*
 * Chains contrast, saturation and a per-channel colour scale, each applied to the previous output.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/** Brannan look: high contrast, muted metallic colours with a yellow-green tint. */
public class FilterBrannan extends GPUImageFilterGroup {

    public FilterBrannan(Context context) {
        addFilter(new GPUImageContrastFilter(1.4f));
        addFilter(new GPUImageSaturationFilter(0.7f));
        // Blue is cut to 0.88 while red and green rise slightly: a grey of 0.5 becomes (0.525,
        // 0.51, 0.44).
        addFilter(new GPUImageRGBFilter(1.05f, 1.02f, 0.88f));
    }
}
