/*
 * Loads recommendation groups page by page, 10 per page, into a recycler view with a load-more
 * footer. createRequest picks the page, and parseResult reads the "list" array from the reply.
 * appendList completes relative image and link addresses with the list's host before appending the
 * groups to the adapter. Stopping at the bottom while the adapter can load more calls addShadows.
 * Tapping a group's "all" control opens its detail fragment in the main child container.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DuoListParserRec;
import com.melnodex.child.story.page.action.FavActions;
import com.melnodex.child.story.page.nav.FragmentNavigator;
import com.melnodex.child.story.service.request.DataRequest;
import com.melnodex.child.story.service.request.ProgramRequests;
import com.melnodex.child.story.ui.adapter.ItemAdapter;
import com.melnodex.child.story.ui.adapter.RecommendAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendFrg extends LoadableFrg implements ItemAdapter.OnChildClickListener,
		RecommendAdapter.OnItemOpenListener {

	private final String tag = "RecommendFrg";

	private RecommendAdapter adapter;

	protected DuoRecycleView recycleView;

	@Override
	protected View createContentView2(ViewGroup parent) {
		pageSize = 10;

		View view = obtainInflater().inflate(
				R.layout.frg_recommend, parent, false);
		recycleView = (DuoRecycleView) findChild(view,
				R.id.recycler);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
		recycleView.setLayoutManager(layoutManager);

		// 为mRecyclerView设置适配器
		adapter = new RecommendAdapter(getHostActivity());
		View loadMoreView = obtainInflater().inflate(R.layout.list_more_data,
				recycleView, false);
		adapter.setLoadMoreView(loadMoreView);
		adapter.setOnChildClickListener(this);
		adapter.setOnItemOpenListener(this);
		recycleView.setAdapter(adapter);
		// Fires only when scrolling has stopped, the list cannot move further down (direction 1 is
		// downward) and the adapter still reports more data, so a finished list does not trigger
		// the call again.
		recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				if(newState == RecyclerView.SCROLL_STATE_IDLE
						//这个方法字面意思是可以向上or向下滚动，我们时判断能向下滚动
						&& ! recycleView.canScrollVertically(1)
						&& adapter.canLoadMore()){
					addShadows();
				}
			}



		});
		return view;
	}


	@Override
	protected boolean needsLoadOnShow() {
		return false;
	}

	@Override
	protected DataRequest createRequest(boolean bRefresh) {
		// A refresh always restarts at page 0; otherwise the current page index is sent along with
		// the page size.
		int loadIndex = bRefresh ? 0 : pageIndex;
		return ProgramRequests.createRecommendRequest(loadIndex, pageSize);
	}

	@Override
	protected int parseResult(JSONObject jobj, boolean bRefresh) {
		// With no reply the current state is kept.
		if (jobj == null) {
			return getState();
		}

		DuoList<CommonBean> list = null;
		if (jobj.has("list")) {
			list = new DuoListParserRec().parse(jobj, "list",
					CommonBeanParser.getIns(), null, null);
		}
		// A missing list, or an empty page while paging, keeps the current state when rows are
		// already shown. It returns 4 only when the adapter is empty, the same value appendList
		// returns for an empty adapter. An empty list on refresh falls through to appendList.
		if (list == null || (list.size() == 0 && !bRefresh)) {
			if (adapter != null && !adapter.isDataEmpty()) {
				return getState();
			}
			return 4;
		}

		return appendList(list, bRefresh);
	}

	protected int appendList(DuoList<CommonBean> tmpList, boolean isDropDown) {
		for (CommonBean commonBean : tmpList) {
			ArrayList<CommonBean> subs = commonBean.list;
			if (subs != null && subs.size() > 0) {
				for (CommonBean child : commonBean.list) {
					// A relative address gets the host reported by the list as a prefix, so host H
					// and "a.png" become H + "a.png". Values that already start with http are left
					// as they are.
					if (!TextUtils.isEmpty(child.mImgUrl)
							&& !child.mImgUrl.startsWith("http")) {
						child.mImgUrl = tmpList.getHost() + child.mImgUrl;
					}

					if (commonBean.mResType == SourceType.Youku) {
						if (!TextUtils.isEmpty(child.mUrl)
								&& child.mUrl.contains("http")) {
							int start = child.mUrl.indexOf("") + 3;
							int end = child.mUrl.indexOf(".html");
							child.mUrl = child.mUrl.substring(start, end);
						}

					} else {
						// Link addresses in the other groups get the same host prefix when they
						// are relative.
						if (!TextUtils.isEmpty(child.mUrl)
								&& !child.mUrl.startsWith("http")) {
							child.mUrl = tmpList.getHost() + child.mUrl;
						}
					}
				}
				// Only groups that have children get this source path and root id.
				commonBean.mFrPath = "recommend";
				commonBean.mRootId = 2;
			}
		}
		adapter.appendData((List) tmpList);
		// When the page reports nothing more to load, the adapter is marked as finished.
		if (!tmpList.HasMore()) {
			adapter.setNoMoreData();
		}
		// 只有一个空数据的情况
		if (adapter.isDataEmpty()) {
			// Returns 4 if the adapter still has no data after appending, and 2 otherwise.
			return 4;
		}
		return 2;
	}


	

	@Override
	public void onChildViewClick(int pos, View view) {
		CommonBean bean = adapter.getItemAt(pos);
		switch (view.getId()) {
		case R.id.iv_all:
		case R.id.tv_all:
			// Both the icon and the label of the "all" control open the same detail.
			openDetail(bean);
		default:
			break;
		}
	}

	@Override
	public void openDetail(CommonBean bean) {
		// The bean's request type is overwritten before the fragment is built. The "showstatus"
		// flag is added to the bean's bundle, which becomes the fragment's arguments.
		bean.mRequestType = 15;
		Fragment frg = FavActions.createFragment(bean, bean.mFrPath, 2);
		Bundle bundle = bean.toBundle();
		bundle.putBoolean("showstatus", true);
		frg.setArguments(bundle);
		FragmentNavigator.addFragment(R.id.app_child_layout, frg);
	}
	
}
