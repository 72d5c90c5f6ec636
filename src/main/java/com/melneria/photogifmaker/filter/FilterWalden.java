/*
 * Over-exposes, drains some saturation, then scales the channels towards yellow.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

/** Walden look: washed-out, overexposed light with a pale yellow tint. */
public class FilterWalden extends GPUImageFilterGroup {

    public FilterWalden(Context context) {
        addFilter(new GPUImageExposureFilter(0.2f));
        addFilter(new GPUImageSaturationFilter(0.8f));
        // A grey of 0.6 becomes (0.63, 0.63, 0.51): red and green rise by 1.05, blue falls to
        // 0.85.
        addFilter(new GPUImageRGBFilter(1.05f, 1.05f, 0.85f));
    }
}
