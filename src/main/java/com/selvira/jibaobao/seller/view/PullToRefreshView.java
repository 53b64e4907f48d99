/*
 * Wraps one AdapterView between a header and a footer and lets the user drag past either end of
 * the list. Every move goes through the header's top margin: bringing the negative margin toward
 * zero reveals the header, and pushing it below -headerHeight shifts the whole column up to
 * uncover the footer. A vertical drag is intercepted only when the list sits at the matching end
 * and is tracked in pullState. On release the view either starts the refresh or load and notifies
 * its listener, or springs back. A refreshing header or footer stays in that state until
 * onHeaderRefreshComplete or onFooterRefreshComplete is called.
 */
package com.selvira.jibaobao.seller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvira.jibaobao.seller.R;

/**
 * 下拉刷新、上拉加载的容器：竖排 头部 + 列表(XML 里唯一的子 View) + 尾部，
 * 头部用负的上边距藏起；拖动时改这个边距露出头部或尾部，松手超过其高度即触发刷新/加载。
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Header and footer each keep one of these states: below the threshold, past it, or running.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	/**
	 * Direction of the current gesture. It is set only once checkPull accepts a drag and is reset
	 * on each down and release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View headerView, footerView;
	private ImageView headerImage;
	private ProgressBar headerProgress, footerProgress;
	private TextView headerText, footerText;
	private AdapterView<?> adapterView;

	/**
	 * Measured once at creation; each height is both the distance that hides its view and the pull
	 * threshold.
	 */
	private int headerHeight, footerHeight;
	private int headerState = PULL_TO_REFRESH;
	private int footerState = PULL_TO_REFRESH;
	private int pullState = PULL_NONE;
	/**
	 * downY is the y of the last down event; every move is measured from it, not from the previous
	 * move.
	 */
	private int downY, touchSlop;

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		// The slop keeps small finger jitter from starting a pull.
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

		headerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		// Measured by hand because the header is added before any layout pass, and its height is
		// needed for the negative margin.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -headerHeight;
		// Index 0 puts the header above the XML children, which the inflater adds only after this
		// constructor returns.
		addView(headerView, 0, params);
		resetHeader();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_foot_layout, this, false);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		// Appended after the XML child, so the footer sits below the list.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		resetFooter();

		// If several children are AdapterViews, the last one is used; with none, checkPull never
		// starts a pull.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	/** 量出头部/尾部的高度（布局里写了固定高度就用它） */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// Width follows the view's own layout width against a zero size; only the measured height
		// is used afterward.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			// A new gesture clears any earlier direction.
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once the drag qualifies, returning true takes the gesture from the list, and later
			// events go to onTouchEvent.
			return checkPull(y - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			pullState = PULL_NONE;
			// Returning true keeps the rest of the gesture coming here when no child consumed the
			// down event.
			return true;
		case MotionEvent.ACTION_MOVE:
			pullTo(y - downY);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The up position is applied first so the release decision matches where the finger
			// lifted; a cancel keeps the state from the last move.
			if (e.getAction() == MotionEvent.ACTION_UP) {
				pullTo(y - downY);
			}
			// Released past the threshold, the pull starts the refresh; otherwise the header hides
			// again. Without a pull direction, nothing changes.
			if (pullState == PULL_DOWN) {
				if (headerState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					resetHeader();
				}
			} else if (pullState == PULL_UP) {
				if (footerState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					resetFooter();
				}
			}
			pullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** 是否开始拖动头部/尾部：下拉时列表在顶端，或上拉时列表在底端 */
	private boolean checkPull(int dy) {
		// No new pull starts while either end is refreshing.
		if (headerState == REFRESHING || footerState == REFRESHING || adapterView == null) {
			return false;
		}
		// Drags within the slop count as neither direction; for example, with a slop of 8, dy 5
		// returns false.
		if (dy > touchSlop) {
			View first = adapterView.getChildAt(0);
			// Top end: the list is empty, or item 0 is visible and not scrolled above the top
			// padding.
			if (first == null || adapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= adapterView.getPaddingTop()) {
				pullState = PULL_DOWN;
				return true;
			}
		} else if (dy < -touchSlop) {
			View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
			// Bottom end: the list is empty, or the last item is visible and does not extend past
			// the bottom padding.
			if (last == null || adapterView.getLastVisiblePosition() == adapterView.getCount() - 1
					&& last.getBottom() <= adapterView.getHeight() - adapterView.getPaddingBottom()) {
				pullState = PULL_UP;
				return true;
			}
		}
		return false;
	}

	/** 按从按下处算起的位移(一半)设头部边距，并更新提示文字 */
	private void pullTo(int dy) {
		// A move made before any direction is chosen retries checkPull, so onTouchEvent can start
		// a pull itself when interception did not.
		if (pullState == PULL_NONE && !checkPull(dy)) {
			return;
		}
		if (pullState == PULL_DOWN) {
			// Halving the drag adds resistance. With a 60 px header, a 130 px drag shows 65 px and
			// flips to release-to-refresh; dragging above the start point clamps the shown height
			// at 0.
			int shown = Math.max(dy, 0) / 2;
			setHeaderTopMargin(shown - headerHeight);
			headerState = shown >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			headerText.setText(headerState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
			headerImage.setRotation(headerState == RELEASE_TO_REFRESH ? 180 : 0);
		} else if (pullState == PULL_UP) {
			int shown = Math.max(-dy, 0) / 2;
			// Pushing the margin below -headerHeight shifts the column up by shown pixels and
			// reveals the footer from below.
			setHeaderTopMargin(-headerHeight - shown);
			footerState = shown >= footerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
			footerText.setText(footerState == RELEASE_TO_REFRESH ? "松开加载" : "上拉加载更多");
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}

	private void headerRefreshing() {
		headerState = REFRESHING;
		// A margin of 0 keeps the whole header in view while refreshing.
		setHeaderTopMargin(0);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText("正在刷新...");
		if (onHeaderRefreshListener != null) {
			// The listener is called synchronously once the header is shown; it ends the refresh
			// later through onHeaderRefreshComplete.
			onHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		footerState = REFRESHING;
		// Holds the column up by the full footer height, so the footer stays in view while
		// loading.
		setHeaderTopMargin(-headerHeight - footerHeight);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText("正在加载...");
		if (onFooterRefreshListener != null) {
			onFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		headerState = PULL_TO_REFRESH;
		// Restoring -headerHeight hides the header above the top edge again.
		setHeaderTopMargin(-headerHeight);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setRotation(0);
		headerProgress.setVisibility(View.GONE);
		headerText.setText("下拉刷新");
	}

	private void resetFooter() {
		footerState = PULL_TO_REFRESH;
		// Restoring -headerHeight drops the column back, which hides the footer below the list.
		setHeaderTopMargin(-headerHeight);
		footerProgress.setVisibility(View.GONE);
		footerText.setText("上拉加载更多");
	}

	/**
	 * Public end of a refresh; puts the header back into the hidden pull state so a new pull can
	 * start.
	 */
	public void onHeaderRefreshComplete() {
		resetHeader();
	}

	/**
	 * Public end of a load; hides the footer and allows new pulls.
	 */
	public void onFooterRefreshComplete() {
		resetFooter();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
