/*
 * Draws a tab bar for a ViewPager inside a horizontal scroll view. setViewPager fills
 * tabsContainer with one equal-weight TextView per adapter page and installs its own PageListener
 * on the pager, so other code must register through setOnPageChangeListener to receive page
 * events. The listener tracks two things: currentPosition and currentPositionOffset follow
 * scrolling and move the indicator, while selectedPosition follows page selection and colours the
 * tab text. onDraw then paints the indicator along the bottom and the dividers between tabs.
 */
package com.selvira.jibaobao.seller.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的页签条：每页一个等宽标签，当前页标签下画指示条（随滑动移动），标签之间画细分隔线。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final PageListener pageListener = new PageListener();

	/**
	 * Set from the adapter in setViewPager; it stays zero until then, and onDraw draws nothing
	 * while it is zero.
	 */
	private int tabCount;
	/**
	 * currentPosition and currentPositionOffset are the left-hand page and fraction from
	 * onPageScrolled; selectedPosition is the page last reported as selected.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	/**
	 * Default colour for both the indicator and the selected tab's text; setIndicatorColor
	 * replaces it.
	 */
	private int indicatorColor = 0xFFCB1148;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int dividerPadding;
	private int dividerWidth;
	private Paint paint;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the container to at least the strip's width, so the weighted tabs share the
		// visible width evenly.
		setFillViewport(true);
		// A scroll view skips onDraw by default; this turns drawing back on for the indicator and
		// dividers.
		setWillNotDraw(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		// Kept at one pixel or more, so dividers stay visible on low-density screens where 1 dp
		// truncates to 0.
		dividerWidth = Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Replaces any listener already set on the pager; other listeners are reached through
		// delegatePageListener.
		pager.setOnPageChangeListener(pageListener);

		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// The pager must already have an adapter. Tabs are built only here, so a later change in
		// page count or titles needs another setViewPager call.
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 gives each tab an equal share of the container width.
			tabsContainer.addView(tab, i, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		}
		// Both positions start at the current item, so the indicator and the highlighted text are
		// placed before any scroll event arrives.
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		// The selected tab's text also uses indicatorColor, so the text colours are refreshed as
		// well.
		updateTabStyles();
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		setIndicatorColor(getResources().getColor(resId));
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = getResources().getColor(resId);
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// Changes text colour only: the selected tab gets indicatorColor and the others get a
			// fixed colour.
			tab.setTextColor(i == selectedPosition ? indicatorColor : 0xFF666666);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor, before setViewPager, or when a scroll event
		// reports a page beyond the built tabs.
		if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		int height = getHeight();

		// 指示条：当前标签与下一个标签之间按滑动比例插值
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Example: halfway from tab 1 (left edge 100) to tab 2 (left edge 200), an offset of 0.5
		// gives a left edge of 150. The last tab has no next tab, so it is drawn without
		// interpolation.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(indicatorColor);
		// The indicator is indicatorHeight tall and sits on the bottom edge of the strip.
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);

		// 分隔线
		paint.setColor(dividerColor);
		// Dividers go at the right edge of every tab except the last, inset by dividerPadding at
		// the top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth, height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the left page of the visible pair, so while dragging back from page 2 it
			// already reads 1, with an offset near 1.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// At rest, the indicator snaps to the settled page with zero offset, which clears any
			// fraction left from the last scroll event.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// During a drag, the scrolled position is kept so the indicator continues to track the
			// finger instead of jumping.
			if (currentPositionOffset == 0f) {
				// 没有滑动过程（如直接切页）时指示条直接到位
				currentPosition = position;
			}
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}
}
