/*
 * Adds nothing of its own: both constructors pass straight to the library view, so all shimmer
 * behaviour and attributes come from the superclass.
 */
package com.evrozo.app.axbits.imps;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The Shimmer library's ShimmerFrameLayout under the project's name, so the layouts and holders
 * that name this class get the real view.
 */
public class ShimmerFrameLayout extends com.facebook.shimmer.ShimmerFrameLayout {

    public ShimmerFrameLayout(Context context) {
        super(context);
    }

    /**
     * This is the constructor layout inflation uses, so XML attributes reach the library view
     * through it.
     */
    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
