package com.elvinex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.galnera.bean.FlowIndicator;
import com.lorrefen.life.consumer.R;

/**
 * 按 Adapter 横向翻页的轮播控件：只保留当前页和左右各一页，停下后重新取视图；可定时自动翻页
 */
public class ViewFlow extends DefinedScrollView {

	/** 页面切换监听 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	/** 当前页在 Adapter 中的位置 */
	private int mCurrentAdapterIndex;
	/** 实际的图片数，指示器按它画点 */
	private int mSideBuffer;
	private FlowIndicator mIndicator;
	private long mTimeSpan = 3000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAutoFlow = new Runnable() {
		@Override
		public void run() {
			if (mAdapter != null && mAdapter.getCount() > 1 && !isDragging()) {
				if (mCurrentAdapterIndex + 1 < mAdapter.getCount()) {
					snapToScreen(mCurScreen + 1);
				} else {
					setSelection(0);
				}
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 0);
		a.recycle();
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/** 指示器的点数 */
	int getViewsCount() {
		if (mSideBuffer > 0) {
			return mSideBuffer;
		}
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		mIndicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mHandler.removeCallbacks(mAutoFlow);
		mHandler.postDelayed(mAutoFlow, mTimeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mAutoFlow);
		super.onDetachedFromWindow();
	}

	/** 显示 position 页：重新取它和左右两页的视图 */
	public void setSelection(int position) {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			return;
		}
		mCurrentAdapterIndex = Math.max(0, Math.min(position, count - 1));
		int first = Math.max(0, mCurrentAdapterIndex - 1);
		int last = Math.min(count - 1, mCurrentAdapterIndex + 1);
		for (int p = first; p <= last; p++) {
			View child = mAdapter.getView(p, p - first < old.length ? old[p - first] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		mCurScreen = mCurrentAdapterIndex - first;
		scrollTo(mCurScreen * getWidth(), 0);
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			mIndicator.onSwitched(getChildAt(mCurScreen), mCurrentAdapterIndex);
		}
	}

	@Override
	void onPageChanged(int page) {
		// The page is the child index; the first child is the previous position unless at 0.
		int first = Math.max(0, mCurrentAdapterIndex - 1);
		setSelection(first + page);
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			mIndicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
