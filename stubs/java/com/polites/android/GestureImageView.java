// Stands in for GestureImageView (com.polites.android): an ImageView that two fingers zoom (1x to 5x); taps still click.
package com.polites.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * This view only zooms and never pans, while the library's view also drags a zoomed image.
 */
public class GestureImageView extends ImageView {
    private final ScaleGestureDetector mScale;

    public GestureImageView(Context context) {
        super(context);
        mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(5f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScale.onTouchEvent(event);
        return mScale.isInProgress() || super.onTouchEvent(event);
    }
}
