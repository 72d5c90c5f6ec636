/*
 * Lifts brightness, softens contrast and warms the white balance, in that order.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/** Rise look: soft, glowing warm light with gentle contrast. */
public class FilterRise extends GPUImageFilterGroup {

    public FilterRise(Context context) {
        addFilter(new GPUImageBrightnessFilter(0.08f));
        addFilter(new GPUImageContrastFilter(0.9f));
        // 6000 is above GPUImage's neutral 5000, so the shift goes towards warm, with no tint.
        addFilter(new GPUImageWhiteBalanceFilter(6000.0f, 0.0f));
    }
}
