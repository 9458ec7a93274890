/*
 * Wraps a ViewPager into an endlessly looping, self-advancing banner. The caller's PagerAdapter
 * sits inside InternalBannerAdapter, which puts a copy of the last page in front and a copy of the
 * first page behind. Every position that crosses the public API is converted between these
 * internal indices and real ones. A page-change listener snaps the pager from a copy back to its
 * real page shortly after that copy is selected. A one-second timer turns the page on every second
 * tick, unless a finger is down or fewer than two real pages exist, and any explicit position
 * change restarts that count.
 */
package com.mitanor.sdk.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class BannerView extends ViewPager {
	private static ViewPager.OnPageChangeListener _defaultOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener();
	/**
	 * Number of idle ticks before an auto-advance. With 1, one tick counts 1 down to 0 and the
	 * next tick turns the page, so each page shows for about two intervals (2000 ms).
	 */
	private static final int TICK_TIMES = 1;
	private static final int TICK_INTERVAL = 1000;
	private InternalBannerAdapter _adapter;
	private DataSetObserver _observer;
	private ViewPager.OnPageChangeListener _listener;
	/**
	 * Outside listener that receives real positions. It is never null, because it falls back to
	 * the shared no-op listener.
	 */
	private ViewPager.OnPageChangeListener _pageListener = _defaultOnPageChangeListener;
	/**
	 * True between ACTION_DOWN and ACTION_UP/CANCEL; while it is set, tick() does not turn the
	 * page.
	 */
	private boolean _touching;
	private long _ticks = TICK_TIMES;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_adapter = new InternalBannerAdapter();
		// 构造一个监听器，用来监控banner适配器的数据变动
		_observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				// The pager only observes the wrapper, so changes in the caller's adapter must be
				// passed on for the padded page count to be recomputed.
				_adapter.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				_adapter.notifyDataSetChanged();
			}
		};

		// 构造一个内部的页面切换监听器
		_listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offset_) {
				// Events that arrive before an adapter is set are dropped, since toRealPosition
				// reads pa.
				if (_adapter.pa != null)
					_pageListener.onPageScrolled(_adapter.toRealPosition(position),
							offset, offset_);
			}

			@Override
			public void onPageSelected(final int position) {
				if (_adapter.pa != null) {
					// Waits 300 ms so the smooth scroll onto a copy can finish before
					// adjustCurrentItem jumps, without animation, to the matching real page.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							adjustCurrentItem(position);
						}
					}, 300);
					_pageListener.onPageSelected(_adapter.toRealPosition(position));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				_pageListener.onPageScrollStateChanged(state);
			}
		};

		// 构建一个内部的计时器，用于每秒更新计时并自动跳页
		postDelayed(new Runnable() {
			@Override
			public void run() {
				tick();
				// Reposts itself after each tick, so the timer repeats every TICK_INTERVAL without
				// end.
				postDelayed(this, TICK_INTERVAL);
			}
		}, TICK_INTERVAL);

		// Registers the internal listener directly with ViewPager; the overridden
		// setOnPageChangeListener below only swaps _pageListener.
		super.setOnPageChangeListener(_listener);
	}

	// 调整当前项
	private void adjustCurrentItem(int position) {
		// With three real pages the wrapper has five (0..4). Landing on 0, the copy of the last
		// page, jumps to 3; landing on 4, the copy of the first page, jumps to 1.
		if (position == 0)
			setCurrentItemInternal(_adapter.getCount() - 2, false);
		else if (position == _adapter.getCount() - 1)
			setCurrentItemInternal(1, false);
	}

	// 处理自定义的触摸事件(_touching)
	private boolean handleTouchEvent(MotionEvent event) {
		// Returns true only for the down, up and cancel actions it tracks; both callers ignore the
		// value.
		boolean ret = true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_touching = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			_touching = false;
			break;
		default:
			ret = false;
			break;
		}

		return ret;
	}

	private void setCurrentItemInternal(int position, boolean smoothScroll) {
		super.setCurrentItem(position, smoothScroll);
		// Resetting the countdown means the tick right after any manual or programmatic change
		// cannot advance the page.
		_ticks = TICK_TIMES;
	}

	// 计时器
	private void tick() {
		// 如果ticks大于0，则只计时，不跳页。为了防止用户切页的时候，计时器同时开始计时
		if (_ticks > 0)
			_ticks--;
		else {
			_ticks = TICK_TIMES;
			// 如果没有图片，则不跳页
			// 大于一张图片时才会跳页
			// 手指未触摸的时候才会跳页
			if (_adapter.pa != null
					&& _adapter.pa.getCount() > 1 && !_touching)
				setCurrentItemInternal(super.getCurrentItem() + 1, true);
		}
	}

	@Override
	public PagerAdapter getAdapter() {
		// Returns the caller's adapter, not the padded wrapper.
		return _adapter.pa;
	}

	@Override
	public int getCurrentItem() {
		// Reports the real position, for example internal 1 gives 0 and the trailing copy also
		// gives 0.
		return _adapter.pa == null ? 0 : _adapter
				.toRealPosition(super.getCurrentItem());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean ret = false;

		// An IllegalArgumentException from ViewPager's own touch handling is printed, and the
		// event is then reported as not consumed.
		try {
			handleTouchEvent(event);
			ret = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpec = widthMeasureSpec;
		int heightSpec = heightMeasureSpec;

		// When the given width or height size is 0 (or equals WRAP_CONTENT), the first child is
		// measured and its measured size is used as an exact spec.
		if (getChildCount() > 0) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			View child = getChildAt(0);
			child.measure(widthSpec, heightSpec);

			if (w == LayoutParams.WRAP_CONTENT || w == 0)
				widthSpec = MeasureSpec.makeMeasureSpec(
						child.getMeasuredWidth(), MeasureSpec.EXACTLY);
			if (h == LayoutParams.WRAP_CONTENT || h == 0)
				heightSpec = MeasureSpec.makeMeasureSpec(
						child.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;

		try {
			handleTouchEvent(event);
			ret = super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// 清理旧的monitor，内部切页监听器
		if (_adapter.pa != null) {
			_adapter.pa.unregisterDataSetObserver(_observer);
			// Replacing an adapter also resets the outside page listener to the no-op default, so
			// callers must set it again afterwards.
			setOnPageChangeListener(null);
		}

		// 更新banner adapter
		_adapter.pa = adapter;

		// 如果有有效的banner，则先注册一个monitor
		if (adapter != null) {
			_adapter.pa.registerDataSetObserver(_observer);
			// Starts on internal 1, the first real page, once the adapter is attached. An empty
			// adapter leaves the position alone.
			super.setAdapter(_adapter);
			if (adapter.getCount() != 0)
				setCurrentItemInternal(1, false);
		} else
			super.setAdapter(null);
	}

	@Override
	public void setCurrentItem(int item) {
		// Public positions are real ones; adding 1 maps real page 0 to internal index 1, past the
		// leading copy.
		setCurrentItemInternal(item + 1, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item + 1, smoothScroll);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		_pageListener = (listener == null) ? _defaultOnPageChangeListener
				: listener;
	}

	// 内部banner适配器
	// 实现数组的成环功能
	private static class InternalBannerAdapter extends PagerAdapter {
		public PagerAdapter pa;

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			pa.destroyItem(container, toRealPosition(position), object);
		}

		@Override
		public int getCount() {
			// With n > 1 real pages, two copies are added (n + 2); with 0 or 1 pages, nothing
			// loops.
			return pa.getCount() > 1 ? pa.getCount() + 2
					: pa.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return pa.instantiateItem(container,
					toRealPosition(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return pa.isViewFromObject(view, object);
		}

		public int toRealPosition(int position) {
			// Maps internal indices to real ones: 0 → n − 1, the last index → 0, and every other
			// index → position − 1. For n = 3, indices 0..4 give 2, 0, 1, 2, 0.
			return position == 0 ? pa.getCount() - 1 : position == getCount() - 1 ? 0
					: position - 1;
		}
	}

	/**
	 * Base class for caller adapters whose instantiateItem adds a View to the container and
	 * returns that same View, because both removal and lookup here treat the item object as that
	 * View.
	 */
	public static abstract class BannerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
