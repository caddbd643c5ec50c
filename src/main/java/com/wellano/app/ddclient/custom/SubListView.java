/*
 * Same touch handoff as SubGridView, but for a ListView nested in a ScrollView. Each drag is
 * routed either to the list or to the outer ScrollView. The choice depends on whether the
 * ScrollView's scrollY has reached maxScrollY. It also uses scrollType, which the list's scroll
 * listener updates each time scrolling stops.
 */
package com.wellano.app.ddclient.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

public class SubListView extends ListView
{
	/**
	 * Touch-down Y; Ys below is measured from it, so a positive Ys means a downward drag.
	 */
	public float oldY;

	private int maxScrollY = 500; // 第一个item开始title显示的scrollY值
	private int scrollType = 0; // 滚动的状态
	// 0：第一条可视，无滚动 1：已滚动 2：滚动到最底

	public SubListView(Context context)
	{
		super(context);
		init();
	}

	public SubListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SubListView(Context context, AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean flag = false;
		// Walks exactly four parents up; this only works when the list sits at that depth inside a
		// ScrollView, otherwise the cast throws.
		ScrollView scrollView = (ScrollView) getParent().getParent().getParent().getParent(); // 找到父类的ScrollView
		int scrollY = scrollView.getScrollY(); // ScrollView距离顶部的位置
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Asking the parent not to intercept on down lets the list receive the move events
			// that follow.
			scrollView.requestDisallowInterceptTouchEvent(true);
			oldY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float Y = ev.getY();
			float Ys = Y - oldY;
			// Not pinned yet: the ScrollView gets the move when the list is still at its top
			// (scrollType 0) or the drag goes up (Ys < 0). The early return skips super, so the
			// list does not scroll for this event.
			if (scrollY < maxScrollY)
			{
				System.out.println("不在固定位置: scrollType:" + scrollType + " Y:"
						+ Ys);
				// 在不固定的位置,判断滑动区域：只有已滚动且向下拉时才由ListView处理
				if ((scrollType != 1 && scrollType != 2) || !(Ys >= 0))
				{
					scrollView.requestDisallowInterceptTouchEvent(false);
					return flag;
				}
			} else
			{
				System.out.println("在固定位置: scrollType:" + scrollType + " Y:" + Ys);
				// 已经固定，当第一个item可见且向下拉时交给外部的ScrollView
				if (scrollType == 0 && Ys > 0) // 向下拉，由上向下滑动
				{
					scrollView.requestDisallowInterceptTouchEvent(false);
					return flag;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			scrollView.requestDisallowInterceptTouchEvent(true);
			break;
		}
		flag = super.onTouchEvent(ev);
		return flag;
	}

	private void init()
	{
		this.setOnScrollListener(new OnScrollListener()
		{
			// scrollType:
			// 0未滚动，在顶端 1已滚动 2到达底部
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					// When the list comes to rest, scrollType becomes 0 if row 0 is flush with the
					// top and 2 if the last row is visible. It becomes 1 in every other case,
					// including when row 0 is partly scrolled off.
					if (view.getFirstVisiblePosition() == 0)
					{
						View c = view.getChildAt(0);
						if (c.getTop() == 0)
						{
							scrollType = 0;
						} else
						{
							scrollType = 1;
						}
					} else
					{
						if (view.getLastVisiblePosition() == (view.getCount() - 1))
						{
							scrollType = 2;
						} else
						{
							scrollType = 1;
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
				System.out.println("----固定位置  onScroll: scrollState" + scrollState
						+ " scrollType" + scrollType + "  top：");
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	public int getMaxScrollY()
	{
		return maxScrollY;
	}

	// 设置顶部固定View开始显示的ScrollY值
	public void setMaxScrollY(int maxScrollY)
	{
		this.maxScrollY = maxScrollY;
	}

}
