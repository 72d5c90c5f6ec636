/*
 * Turns the picture grey first, then raises contrast to 1.2 (1.0 would change nothing), so only
 * brightness is stretched.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

/** Inkwell look: black and white with slightly punchier contrast. */
public class FilterInkwell extends GPUImageFilterGroup {

    public FilterInkwell(Context context) {
        addFilter(new GPUImageGrayscaleFilter());
        addFilter(new GPUImageContrastFilter(1.2f));
    }
}
