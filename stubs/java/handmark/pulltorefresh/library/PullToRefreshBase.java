// Stand-in for the pull-to-refresh library's base type: the listener interfaces its list calls.
package handmark.pulltorefresh.library;

import android.view.View;

public interface PullToRefreshBase<V extends View> {

	interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	void onRefreshComplete();
}
