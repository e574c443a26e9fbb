package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for PhotoView 2.x, which no registry serves: the served 1.x zoomable view under the
 * 2.x name.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    /**
     * Only the two-argument constructor exists here, unlike PhotoView 2.x, which can also be built
     * from a context alone.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
