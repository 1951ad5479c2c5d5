package tw.dorlenor.com.a259.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import tw.dorlenor.com.a259.R;

/**
 * A list that loads its next page: when it is refreshable and is scrolled to its end, or its
 * footer (head) is tapped, it asks its OnRefreshListener once, until onRefreshComplete.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mListener;
	private boolean mRefreshable = true;
	private boolean mRefreshing;
	private final View mFooter;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = LayoutInflater.from(context).inflate(R.layout.head, null);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Whether more pages can be asked for; the footer shows only then. */
	public void setRefreshable(boolean refreshable) {
		mRefreshable = refreshable;
		mFooter.setVisibility(refreshable ? View.VISIBLE : View.GONE);
		mFooter.setClickable(refreshable);
	}

	/** The page asked for has come; the next one may be asked for. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mFooter.findViewById(R.id.head_progressBar).setVisibility(View.GONE);
	}

	private void refresh() {
		if (!mRefreshable || mRefreshing || mListener == null)
			return;
		mRefreshing = true;
		mFooter.findViewById(R.id.head_progressBar).setVisibility(View.VISIBLE);
		mListener.onRefresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1 && getCount() > 1)
			refresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
