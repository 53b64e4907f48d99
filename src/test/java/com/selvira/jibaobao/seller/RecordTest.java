/*
 * Checks the order record and coupon record lists, which load pages from the stub server through a
 * PullToRefreshView. The first page has ten rows, a pull up at the bottom appends two more, a
 * further pull up reports no more data, and a pull down at the top reloads the first page. The
 * helpers scroll the list to an edge, wait until that edge is on screen, and then send a raw touch
 * drag. A pull made while the server is stopped must fail without breaking later loads.
 */
package com.selvira.jibaobao.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvira.jibaobao.seller.adapter.YanzhengAdapter;
import com.selvira.jibaobao.seller.view.PullToRefreshView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

public class RecordTest extends AppTestSupport {

	/**
	 * Set by openFirstPage and read by every other helper, so that method must run first.
	 */
	private ListView list;

	private void waitForRows(final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	/** A finger drag on the pull view: down, then dy pixels (positive pulls down), then up. */
	private static void drag(PullToRefreshView view, int dy) {
		// All three events share one down time so they form a single gesture; x stays at 50 and
		// only y moves.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 300 + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	private void pullUpAtTheEnd(PullToRefreshView view) throws Exception {
		// A pull up only loads when the last row is visible, so the list is scrolled there and the
		// test waits for layout before dragging.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getLastVisiblePosition() == list.getAdapter().getCount() - 1;
			}
		});
		// A negative dy moves the finger up by 200 pixels.
		drag(view, -200);
	}

	private void pullDownAtTheTop(PullToRefreshView view) throws Exception {
		list.setSelection(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() == 0;
			}
		});
		drag(view, 200);
	}

	/** Pulls down or up with the server down, and waits until the failed load is over and the view rests again. */
	private void pullWithTheServerDown(final PullToRefreshView view, final boolean down) throws Exception {
		ShopServer.stop();
		try {
			if (down) {
				pullDownAtTheTop(view);
			} else {
				pullUpAtTheEnd(view);
			}
			// The header or footer label returns to its resting text once the failed load ends.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return down ? "下拉刷新".equals(text(view, R.id.pull_to_refresh_text))
							: "上拉加载更多".equals(text(view, R.id.pull_to_load_text));
				}
			});
		} finally {
			// Restarted in finally so that later steps and tests still reach the server.
			ShopServer.start(80);
		}
	}

	private PullToRefreshView openFirstPage(Class<? extends Activity> screen, int pullId, int listId) throws Exception {
		logIn();
		Activity records = launch(screen, null);
		list = (ListView) records.findViewById(listId);
		// Ten rows is the size of a first page from the stub server.
		waitForRows(10);
		return (PullToRefreshView) records.findViewById(pullId);
	}

	@Test
	public void orderRecordsLoadPagesOnPullUpAndReloadOnPullDown() throws Exception {
		PullToRefreshView pull = openFirstPage(KaidanRecord.class, R.id.pull_kd, R.id.lv_kd);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(text(row, R.id.tv_kd_name).startsWith("buyer"));
		// Rows show a 12-digit order number, an amount with the 元 suffix, and a yyyy-MM-dd
		// HH:mm:ss time.
		assertTrue(text(row, R.id.tv_kd_id).matches("\\d{12}"));
		assertEquals("190.00元", text(row, R.id.tv_kd_jine));
		assertTrue(text(row, R.id.tv_kd_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		pullUpAtTheEnd(pull);
		// The second page brings the count from 10 to 12 rows.
		waitForRows(12);
		pullUpAtTheEnd(pull);
		// A pull up past the last page adds no rows and shows a toast.
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		pullDownAtTheTop(pull);
		// A pull down goes back to just the first page.
		waitForRows(10);

		pullWithTheServerDown(pull, true);
		// After a failed reload the list still pages on from ten to twelve rows.
		pullUpAtTheEnd(pull);
		waitForRows(12);
	}

	@Test
	public void couponRecordsShowGoodsAndPageOnAfterAPullDown() throws Exception {
		PullToRefreshView pull = openFirstPage(YanzhengRecord.class, R.id.pull_yz, R.id.lv_yz);
		YanzhengAdapter adapter = (YanzhengAdapter) list.getAdapter();
		// Row 0 has no market price, so the old price is hidden; row 1 shows it with the
		// strike-through paint flag.
		View noMarketPrice = adapter.getView(0, null, list);
		assertEquals(adapter.getItem(0).getGoods_name(), text(noMarketPrice, R.id.tv_yz_discrp));
		assertEquals("￥60", text(noMarketPrice, R.id.tv_youhui_jine));
		assertEquals(View.GONE, noMarketPrice.findViewById(R.id.tv_yz_old_jine).getVisibility());
		TextView oldPrice = (TextView) adapter.getView(1, null, list).findViewById(R.id.tv_yz_old_jine);
		assertEquals(View.VISIBLE, oldPrice.getVisibility());
		assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The goods image is loaded from the stub server's /images/ path, and the test waits for
		// that request.
		final String image = "/images/" + adapter.getItem(0).getGoods_image();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShopServer.imageRequests().contains(image);
			}
		});

		pullDownAtTheTop(pull);
		waitForRows(10);
		// A failed pull up must not advance the page: the next pull up yields rows 10 and 11, and
		// all twelve order numbers are distinct.
		pullWithTheServerDown(pull, false);
		pullUpAtTheEnd(pull);
		waitForRows(12);
		Set<String> orders = new HashSet<String>();
		for (int i = 0; i < 12; i++) {
			orders.add(adapter.getItem(i).getOrder_sn());
		}
		assertEquals(12, orders.size());
	}
}
