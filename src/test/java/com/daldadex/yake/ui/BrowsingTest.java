/*
 * Browses the shop from the home screen: carousel, eight recommendation grids, search with paging
 * and refresh, the scan icon and a type grid. home() reaches IndexActivity through HomeActivity.
 * It then waits until each of the eight grids holds four goods and the carousel has an adapter, so
 * every test starts from a loaded page.
 */
package com.daldadex.yake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldadex.yake.R;
import com.daldadex.yake.ShopTest;
import com.daldadex.yake.widgets.jazzviewpager.JazzyViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;

public class BrowsingTest extends ShopTest {
	/**
	 * The grids home() waits on, each of which must hold exactly four items.
	 */
	private static final int[] GRIDS = { R.id.recommendGoodsId9, R.id.recommendGoodsId10, R.id.recommendGoodsId11,
			R.id.recommendGoodsId12, R.id.recommendGoodsId13, R.id.recommendGoodsId14, R.id.recommendGoodsId15,
			R.id.recommendGoodsId16 };

	private IndexActivity home() throws Exception {
		IndexActivity index = next(start(HomeActivity.class), IndexActivity.class);
		waitFor(() -> {
			for (int grid : GRIDS) {
				if (((GridView) index.findViewById(grid)).getCount() != 4) {
					return false;
				}
			}
			return ((JazzyViewPager) index.findViewById(R.id.index_product_images_container)).getAdapter() != null;
		});
		return index;
	}

	@Test
	public void homeShowsCarouselAndEightGrids() throws Exception {
		IndexActivity index = home();
		assertEquals(3, ((LinearLayout) index.findViewById(R.id.index_product_images_indicator)).getChildCount());
		JazzyViewPager pager = (JazzyViewPager) index.findViewById(R.id.index_product_images_container);
		// Slide 0 opens a view intent on a promotion link, while slide 1 passes goods 1 as a
		// goods_id extra.
		pager.findViewFromObject(0).performClick();
		Intent promotion = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, promotion.getAction());
		assertEquals("http://www.shop.example/index.php?act=luckydraw", promotion.getDataString());
		pager.setCurrentItem(1);
		pager.findViewFromObject(1).performClick();
		assertEquals("1", shadowOf(index).getNextStartedActivity().getStringExtra("goods_id"));
	}

	@Test
	public void recommendationOpensItsListAndDetail() throws Exception {
		IndexActivity index = home();
		GridView grid = (GridView) index.findViewById(R.id.recommendGoodsId9);
		grid.performItemClick(null, 0, 0);
		GoodsList_tuijianActivity list = next(index, GoodsList_tuijianActivity.class);
		assertEquals("特产推荐", text(list, R.id.name));
		ListView rows = (ListView) list.findViewById(R.id.list);
		waitFor(() -> rows.getCount() == 10);
		rows.performItemClick(null, 2, 2);
		assertEquals("3", shadowOf(list).getNextStartedActivity().getStringExtra("goods_id"));
	}

	@Test
	public void searchPagesRefreshesAndOpensDetail() throws Exception {
		IndexActivity index = home();
		click(index, R.id.sosuo);
		assertEquals("请输入内容", toast());
		assertNull(shadowOf(index).getNextStartedActivity());
		type(index, R.id.edit, "茶");
		click(index, R.id.sosuo);
		GoodsListActivity goods = next(index, GoodsListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) goods.findViewById(R.id.list);
		ListView list = pull.getRefreshableView();
		// The two extra rows wrap the goods rows: 15 on the first page, 19 after pulling up for
		// more, and 15 again after pulling down to refresh.
		waitFor(() -> list.getCount() == 1 + 15 + 1);
		// Selecting row 15 puts the list at its end, so the upward drag from y 400 to 100 asks for
		// the next page. Selecting row 0 before the downward drag puts it at the top for a
		// refresh.
		list.setSelection(15);
		drag(pull, 400, 100);
		waitFor(() -> list.getCount() == 1 + 19 + 1);
		list.setSelection(0);
		drag(pull, 50, 400);
		waitFor(() -> list.getCount() == 1 + 15 + 1);
		list.performItemClick(null, 2, 2);
		assertEquals("13", shadowOf(goods).getNextStartedActivity().getStringExtra("goods_id"));

		// A search with no hits still opens the list screen, which then raises the not-found
		// toast.
		type(index, R.id.edit, "没有这种商品");
		click(index, R.id.sosuo);
		next(index, GoodsListActivity.class);
		waitForToast("该商品不存在");
	}

	@Test
	public void scanIconOpensScanner() throws Exception {
		IndexActivity index = home();
		click(index, R.id.saomiao);
		next(index, CaptureActivity.class);
	}

	@Test
	public void typeDetailShowsItsItems() {
		TypeDetail type = start(TypeDetail.class);
		GridView grid = (GridView) type.findViewById(R.id.detail_grid);
		// This grid is checked with no wait, holding 30 items as soon as the screen starts.
		assertEquals(30, grid.getCount());
		grid.performItemClick(null, 5, 5);
		next(type, GoodsDetailActivity.class);
	}

	/**
	 * Sends a down, ten evenly spaced moves 20 ms apart and an up at 1000 ms, all at x 100. From
	 * 400 to 100, the moves land at 370, 340 and so on down to 100.
	 */
	private static void drag(View view, float fromY, float toY) throws Exception {
		waitFor(() -> true);
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
