/*
 * Scales the channels warm first, then applies contrast, saturation and an orange-brown vignette,
 * so the later steps stretch the tinted colours.
 */
package com.melneria.photogifmaker.filter;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/** Lord Kelvin look: hot, saturated orange-yellow cast with burnt edges. */
public class FilterLordKelvin extends GPUImageFilterGroup {

    public FilterLordKelvin(Context context) {
        // Red up to 1.2, blue down to 0.75: a grey of 0.5 becomes (0.6, 0.5, 0.375) before the
        // contrast step.
        addFilter(new GPUImageRGBFilter(1.2f, 1.0f, 0.75f));
        addFilter(new GPUImageContrastFilter(1.2f));
        addFilter(new GPUImageSaturationFilter(1.3f));
        addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.3f, 0.15f, 0.05f}, 0.4f, 0.85f));
    }
}
