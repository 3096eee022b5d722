// Stand-in for the pull-to-refresh library's list: a ListView whose one header row is the pull
// indicator. Pulling down at the top calls onRefresh; a scroll that comes to rest with the last row
// shown calls onLastItemVisible.
package handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
	private static final int PULL_DISTANCE = 120;
	private TextView indicator;
	private OnRefreshListener<ListView> onRefreshListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private float downY = -1;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setPadding(0, 20, 0, 20);
		indicator.setText("下拉刷新");
		addHeaderView(indicator, null, false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
					onLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				lastItemVisible = total > getHeaderViewsCount() && first + visible >= total;
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
		onRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	@Override
	public void onRefreshComplete() {
		indicator.setText("下拉刷新");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// the pull starts once the list shows its top
			if (downY < 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0) {
				downY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && onRefreshListener != null) {
				indicator.setText("正在刷新…");
				onRefreshListener.onRefresh(this);
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
