// Stands in for ZrcListView (zrc.widget), built on the XListView stand-in: refresh() or a pull on the header
// (its SimpleHeader) starts a refresh that setRefreshSuccess/Fail ends with a message; while load-more is on
// (startLoadMore .. stopLoadMore) scrolling to the footer (its SimpleFooter) or tapping it loads more, until
// setLoadMoreSuccess. Item clicks count adapter positions; rows scrolled in play the top/bottom animations.
package zrc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import me.maxwin.view.XListView;

public class ZrcListView extends XListView implements AbsListView.OnScrollListener {
    public interface OnStartListener {
        void onStart();
    }

    public interface OnItemClickListener {
        void onItemClick(ZrcListView parent, View view, int position, long id);
    }

    private OnStartListener mOnRefresh, mOnLoadMore;
    private int mTopIn, mBottomIn, mScrollState = SCROLL_STATE_IDLE, mFirst, mLast;

    public ZrcListView(Context context) {
        this(context, null);
    }

    public ZrcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                if (mOnRefresh != null) {
                    mOnRefresh.onStart();
                }
            }

            @Override
            public void onLoadMore() {
                if (mOnLoadMore != null) {
                    mOnLoadMore.onStart();
                }
            }
        });
    }

    public void setHeadable(SimpleHeader header) {
        setHintViews(header, mFooter);
    }

    public void setFootable(SimpleFooter footer) {
        setHintViews(mHeader, footer);
    }

    public void setItemAnimForTopIn(int anim) {
        mTopIn = anim;
    }

    public void setItemAnimForBottomIn(int anim) {
        mBottomIn = anim;
    }

    public void setOnRefreshStartListener(OnStartListener listener) {
        mOnRefresh = listener;
    }

    public void setOnLoadMoreStartListener(OnStartListener listener) {
        mOnLoadMore = listener;
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener((parent, view, position, id) ->
                listener.onItemClick(this, view, position - getHeaderViewsCount(), id));
    }

    public void refresh() {
        startRefresh();
    }

    public void setRefreshSuccess(String message) {
        finishRefresh(message);
    }

    public void setRefreshFail(String message) {
        finishRefresh(message);
    }

    public void startLoadMore() {
        setPullLoadEnable(true);
    }

    public void stopLoadMore() {
        setPullLoadEnable(false);
    }

    public void setLoadMoreSuccess() {
        finishLoading();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        int last = first + visible - 1;
        if (mScrollState != SCROLL_STATE_IDLE && visible > 0) {
            if (first < mFirst && mTopIn != 0) {
                getChildAt(0).startAnimation(AnimationUtils.loadAnimation(getContext(), mTopIn));
            }
            if (last > mLast && mBottomIn != 0) {
                getChildAt(visible - 1).startAnimation(AnimationUtils.loadAnimation(getContext(), mBottomIn));
            }
            if (last == total - 1 && getFooterViewsCount() > 0) {
                startLoading();
            }
        }
        mFirst = first;
        mLast = last;
    }
}
