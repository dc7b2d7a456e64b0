package com.elvinex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorrefen.life.consumer.R;

/**
 * 滑动开关：点一下切换开/关，并通知监听者
 */
public class SlideSwitch extends View {

	/** 开关监听 */
	public interface SlideListener {
		void open();

		void close();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mThemeColor;
	private boolean mIsOpen;
	private SlideListener mListener;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		mThemeColor = a.getColor(R.styleable.slideswitch_themeColor, 0xFF4CD964);
		mIsOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
		a.recycle();
	}

	public void setSlideListener(SlideListener listener) {
		mListener = listener;
	}

	/** 设置开关状态，并回调 open()/close() */
	public void setState(boolean isOpen) {
		mIsOpen = isOpen;
		invalidate();
		if (mListener != null) {
			if (isOpen) {
				mListener.open();
			} else {
				mListener.close();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		setState(!mIsOpen);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mIsOpen ? mThemeColor : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(mIsOpen ? w - r : r, r, r - 2, mPaint);
	}
}
