/*
 * Extends ListView with a pull-down header that triggers a refresh and a footer that asks for the
 * next page when scrolling reaches the end. onTouchEvent grows the header by the drag distance
 * and, on release past REFRESH_HEIGHT, calls onRefresh; onScroll calls onLoadMore. The refreshing
 * and loading flags block repeat calls until the owner calls stopRefresh, stopLoadMore or
 * setNoMoreData. noMoreData stays set until setPullLoadEnable or setAdapter clears it.
 */
package com.calsatix.homer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatix.homer.R;

/**
 * 下拉刷新、滑到底部自动加载更多的 ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉超过该高度（像素）松手即刷新 */
	private static final int REFRESH_HEIGHT = 60;
	/** 下拉距离的阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View headerArrow;
	private View headerProgress;
	private View footer;
	private TextView footerHint;
	private View footerProgress;

	/**
	 * -1 marks that no press is in progress, so the first move after a release counts as zero
	 * distance.
	 */
	private float lastY = -1;
	private boolean refreshing;
	private boolean loading;
	private boolean pullLoadEnable;
	private boolean noMoreData;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts collapsed and is added before the footer, so it takes adapter position
		// 0 and the adapter count includes both extra rows.
		setHeaderHeight(0);
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		addFooterView(footer, null, false);
		// The footer stays hidden until setPullLoadEnable(true).
		footer.setVisibility(GONE);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		noMoreData = false;
		footer.setVisibility(enable ? VISIBLE : GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/** 换了新的数据（刷新或筛选后的第一页）可以重新加载下一页 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		noMoreData = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		super.setAdapter(adapter);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(GONE);
		// Keeps the end hint if setNoMoreData ran while the page was loading.
		if (!noMoreData) {
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	/** 全部加载完毕：底部显示没有更多，不再加载 */
	public void setNoMoreData() {
		noMoreData = true;
		loading = false;
		footerProgress.setVisibility(GONE);
		footerHint.setText(R.string.xlistview_footer_hint_end);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a press at raw Y 10 moved to 300 gives 290, and 290 / 1.8 grows the header
			// by 161 pixels, past REFRESH_HEIGHT, so the hint switches to ready.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Drags are taken only at the top of the list, and only while the header is open or
			// the finger moves down; returning true keeps the list from scrolling at the same
			// time.
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(Math.max(0, headerHeight() + (int) (deltaY / OFFSET_RADIO)));
				boolean ready = headerHeight() > REFRESH_HEIGHT;
				headerHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				return true;
			}
			break;
		default:
			// On release or cancel, a header taller than REFRESH_HEIGHT starts a refresh and stays
			// at that height until stopRefresh; a shorter one collapses, as does any header when
			// no listener is set.
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				if (headerHeight() > REFRESH_HEIGHT && listener != null) {
					refreshing = true;
					headerArrow.setVisibility(GONE);
					headerProgress.setVisibility(VISIBLE);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					setHeaderHeight(REFRESH_HEIGHT);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 用户滑动到底部（首行已滚出屏幕）时加载下一页
		boolean atEnd = firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Because firstVisibleItem must be above 0, a list whose rows all fit on screen never
		// loads more. With first 5, visible 7 and total 12 (header and footer included), 5 + 7 >=
		// 12 marks the end.
		if (atEnd && pullLoadEnable && !noMoreData && !loading && !refreshing && listener != null) {
			loading = true;
			footerProgress.setVisibility(VISIBLE);
			footerHint.setText(R.string.xlistview_footer_hint_ready);
			listener.onLoadMore();
		}
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	/**
	 * Height 0 also brings the arrow back and hides the progress bar, so the header is ready for
	 * the next pull after a refresh stops.
	 */
	private void setHeaderHeight(int height) {
		headerContent.getLayoutParams().height = height;
		headerContent.requestLayout();
		if (height == 0) {
			headerArrow.setVisibility(VISIBLE);
			headerProgress.setVisibility(GONE);
		}
	}
}
