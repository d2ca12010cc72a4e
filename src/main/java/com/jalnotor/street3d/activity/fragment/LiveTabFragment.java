/*
 * Shows a two-column grid of live streams loaded page by page, with pull to refresh and load more.
 * loadData and the refresh listener reset the pager, and load more advances it; all of them call
 * loadLiveData. Its success handler clears liveList only on the first page and otherwise appends,
 * and liveList is the same list the adapter shows. A failure keeps the rows and rewinds the pager
 * from the list size, and tapping a cell passes that ScreenLive to LiveViewActivity.
 */
package com.jalnotor.street3d.activity.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.infrastructure.util.LogUtil;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.activity.LiveViewActivity;
import com.jalnotor.street3d.adapter.ScreenLiveAdapter;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.base.DialogBaseActivity;
import com.jalnotor.street3d.entity.ScreenLive;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.RequestObserver;
import com.jalnotor.street3d.network.RetrofitManager;
import com.jalnotor.street3d.util.Pager;
import com.jalnotor.street3d.util.DensityUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import api.ApiService;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LiveTabFragment extends DialogBaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Handed to the adapter in initView and only changed in place, never replaced, so
     * notifyDataSetChanged refers to the rows the adapter actually shows.
     */
    private List<ScreenLive> liveList = new ArrayList<>();
    private ScreenLiveAdapter liveAdapter;
    private String tabName;
    private Pager pager = new Pager();

    @Override
    protected int getLayoutId() {
        return R.layout.street3d_tab_live;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Arguments are optional; without them tabName stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabName = bundle.getString("tabName");
        }
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findView(R.id.gn_street_live);
        liveAdapter = new ScreenLiveAdapter(mContext, liveList);
        recyclerView.setAdapter(liveAdapter);
        // Two spans per row, which LiveSpaceDecoration relies on when it treats even adapter
        // positions as the left column.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // 下拉刷新
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        recyclerView.addItemDecoration(new LiveSpaceDecoration());
        liveAdapter.setOnItemClickListener(this::onLiveClick);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    @Override
    public void loadData() {
        super.loadData();
        pager.resetPage();
        // Set before the first request, because loadLiveData sends it and onLoadFailed divides the
        // list size by it.
        pager.setPageSize(20);
        loadLiveData();
    }

    private void onLiveClick(View view, int postion) {
        // The adapter position indexes liveList directly, which holds only while the adapter shows
        // this same list.
        openLive(postion);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        pager.resetPage();
        loadLiveData();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        pager.nextPage();
        loadLiveData();
    }

    private void loadLiveData() {
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks below may change liveList, the adapter and refreshLayout.
        RetrofitManager.getInstance().create(ApiService.class)
                .getLiveList(pager.getPage(), pager.getPageSize())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<List<ScreenLive>>() {
                    @Override
                    public void onFailure(BaseReponse reponse) {
                        // A failed request leaves the list as it was; onLoadFailed stops the indicators.
                        LogUtil.d("Street3dTabOneFragment", "refreshMessage onCodeError 请求错误！");
                        onLoadFailed();
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        LogUtil.d("Street3dTabOneFragment", "refreshMessage onFailure 请求错误！");
                        onLoadFailed();
                    }

                    @Override
                    public void onSuccess(BaseReponse<List<ScreenLive>> reponse) {
                        pager.setTotalCount(reponse.getTotal());
                        // A refresh or first load replaces the rows, and later pages are appended
                        // after them.
                        if (pager.isFirstPage()) {
                            liveList.clear();
                        }
                        liveList.addAll(reponse.getRows());
                        liveAdapter.notifyDataSetChanged();

                        // Both indicators are finished because the same request serves pull to
                        // refresh and load more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Load more stays enabled only while the pager, given the server total set
                        // above, reports a further page.
                        refreshLayout.setEnableLoadMore(pager.hasNextPage());
                    }
                });
    }

    private void openLive(int postion) {
        ScreenLive screenLive = liveList.get(postion);
        Intent intent = new Intent(getContext(), LiveViewActivity.class);
        intent.putExtra("screenLive", screenLive);
        startActivity(intent);
    }

    public class LiveSpaceDecoration extends RecyclerView.ItemDecoration {
        /**
         * Ten dp are converted to pixels once, when the decoration is created.
         */
        int spacing = DensityUtil.dp2px(MyBaseApplication.getInstance(), 10.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition returns -1 for an unbound view, and in Java -1 % 2 is -1, so
            // neither branch runs. Even positions get only a left gap and odd ones get both, so
            // with 10 dp the outer edges and the middle gap are each 10 dp.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.left = spacing;
                outRect.right = 0;
            } else if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.left = spacing;
                outRect.right = spacing;
            }
        }
    }

    /**
     * A failed request stops both indicators and points the pager at the last page the list holds,
     * so the next load more asks again for the page that failed.
     */
    private void onLoadFailed() {
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
        // With 45 rows and page size 20, 45 / 20 = 2, so the page becomes 2; an empty list gives
        // max(1, 0) = 1, so the page never drops below 1.
        pager.setPage(Math.max(1, liveList.size() / pager.getPageSize()));
    }
}
