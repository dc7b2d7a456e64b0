// Stands in for XListView (me.maxwin.view): a ListView whose header (list position 0) is pulled down to
// refresh and whose footer, shown while load-more is enabled, is tapped to load more. Built in code.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    protected TextView mHeader, mFooter;
    private final int mReady;
    private IXListViewListener mListener;
    private boolean mRefreshing, mLoading;
    private float mLastY = -1, mPulled;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReady = (int) (60 * context.getResources().getDisplayMetrics().density);
        setHintViews(new TextView(context), new TextView(context));
    }

    /** Puts these views in place of the header and the footer (shown while load-more is enabled). */
    protected void setHintViews(TextView header, TextView footer) {
        boolean footerShown = getFooterViewsCount() > 0;
        if (mHeader != null) {
            removeHeaderView(mHeader);
            removeFooterView(mFooter);
        }
        mHeader = header;
        mFooter = footer;
        for (TextView view : new TextView[] { header, footer }) {
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        footer.setOnClickListener(v -> startLoading());
        footer.setText(mLoading ? "正在加载..." : "查看更多");
        addHeaderView(header, null, false);
        if (footerShown) {
            addFooterView(footer, null, false);
        }
        pull(mRefreshing ? mReady : 0);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        finishLoading();
        if (!enable) {
            removeFooterView(mFooter);
        } else if (getFooterViewsCount() == 0) {
            addFooterView(mFooter, null, false);
        }
    }

    public void stopRefresh() {
        finishRefresh(null);
    }

    /** Ends a refresh; a message stays in the header for a moment before it folds away. */
    protected void finishRefresh(String message) {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (message == null) {
            pull(0);
        } else {
            mHeader.setText(message);
            postDelayed(() -> {
                if (!mRefreshing) {
                    pull(0);
                }
            }, 800);
        }
    }

    /** Shows the header pulled down by this many pixels, with the hint for that state. */
    private void pull(float pixels) {
        mPulled = Math.max(0, pixels);
        mHeader.setText(mRefreshing ? "正在刷新..." : mPulled >= mReady ? "松开刷新数据" : "下拉刷新");
        mHeader.getLayoutParams().height = (int) mPulled;
        mHeader.requestLayout();
    }

    protected void startRefresh() {
        if (!mRefreshing) {
            mRefreshing = true;
            pull(mReady);
            if (mListener != null) {
                mListener.onRefresh();
            }
        }
    }

    protected void startLoading() {
        if (!mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    protected void finishLoading() {
        mLoading = false;
        mFooter.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            if (!mRefreshing && getFirstVisiblePosition() == 0 && (mPulled > 0 || dy > 0)) {
                pull(mPulled + dy / 2);
                return true;
            }
            break;
        default:
            mLastY = -1;
            if (!mRefreshing && mPulled > 0) {
                if (mPulled >= mReady) {
                    startRefresh();
                } else {
                    pull(0);
                }
                // a pull is neither a tap nor a scroll of the list
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(ev);
    }
}
