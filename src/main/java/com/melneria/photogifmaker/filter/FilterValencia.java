/*
 * Brightens by exposure, softens contrast, then warms the white balance.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/** Valencia look: warm, slightly faded, gently brightened vintage tones. */
public class FilterValencia extends GPUImageFilterGroup {

    public FilterValencia(Context context) {
        addFilter(new GPUImageExposureFilter(0.1f));
        addFilter(new GPUImageContrastFilter(0.9f));
        // 6500 is above GPUImage's neutral temperature of 5000, so the shift is warm; tint 0 adds
        // no green or magenta.
        addFilter(new GPUImageWhiteBalanceFilter(6500.0f, 0.0f));
    }
}
