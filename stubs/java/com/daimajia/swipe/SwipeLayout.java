// Stands in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe): its last child (the surface) is dragged
// left to show the child beneath it (the bottom view, kept at the right edge and hidden while closed). A tap
// closes an open row, else clicks the row of the list it sits in; a double tap is reported with whether it hit
// the surface.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The surface only slides left to uncover a single bottom view kept at the right edge, and it
 * jumps there at once. The library's SwipeLayout instead offers every drag edge, a bottom view for
 * each, and animated opening and closing.
 */
public class SwipeLayout extends FrameLayout {
    public interface DoubleClickListener {
        void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    private final List<SimpleSwipeListener> mListeners = new ArrayList<>();
    private final GestureDetector mGestures;
    private final int mSlop;
    private DoubleClickListener mDoubleClick;
    private float mDownX, mDownY, mStartOffset;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (surface().getTranslationX() != 0) {
                    close();
                } else {
                    clickRow();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleClick != null) {
                    View s = surface();
                    float x = e.getX() - s.getTranslationX();
                    mDoubleClick.onDoubleClick(SwipeLayout.this, x >= s.getLeft() && x < s.getRight());
                }
                return true;
            }
        });
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        mListeners.add(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        mDoubleClick = listener;
    }

    /**
     * This jumps closed at once and tells no listener. The library's close() slides the surface
     * back and reports the close to its swipe listeners.
     */
    public void close() {
        offset(0);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    /** Moves the surface this far right (0 closed, minus the bottom view's width open). */
    private void offset(float x) {
        View bottom = bottom();
        int width = bottom == null ? 0 : bottom.getWidth();
        float clamped = Math.max(-width, Math.min(0, x));
        surface().setTranslationX(clamped);
        if (bottom != null) {
            bottom.setVisibility(clamped == 0 ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * This is private here, while the library's open() is public. Listeners get onOpen as soon as
     * the surface is set, not after a slide ends.
     */
    private void open() {
        View bottom = bottom();
        offset(bottom == null ? 0 : -bottom.getWidth());
        for (SimpleSwipeListener listener : new ArrayList<>(mListeners)) {
            listener.onOpen(this);
        }
    }

    private void clickRow() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View b = bottom();
        if (b != null) {
            int r = right - left - getPaddingRight();
            b.layout(r - b.getMeasuredWidth(), b.getTop(), r, b.getBottom());
            offset(surface().getTranslationX());
        }
    }

    /** Starts a drag once the finger has gone sideways further than it went up or down. */
    private void track(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mStartOffset = surface().getTranslationX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && bottom() != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > mSlop && dx > Math.abs(ev.getY() - mDownY)) {
                mDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        if (!mDragging) {
            mGestures.onTouchEvent(ev);
            return true;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            offset(mStartOffset + ev.getX() - mDownX);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            if (-surface().getTranslationX() > bottom().getWidth() / 2f) {
                open();
            } else {
                close();
            }
        }
        return true;
    }
}
