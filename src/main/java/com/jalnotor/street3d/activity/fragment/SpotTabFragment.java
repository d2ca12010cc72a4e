/*
 * Shows a two-column grid of scenic spots loaded page by page, with pull to refresh and load more,
 * for a map type chosen from the tab name. loadData and the refresh listener reset the pager, and
 * load more advances it; all of them call loadSpotData. Its success handler replaces spots on the
 * first page and otherwise appends to the list the adapter shows. A failure keeps the rows and
 * rewinds the pager from their count, and a tap opens the Google panorama page or Baidu street
 * view depending on mapType.
 */
package com.jalnotor.street3d.activity.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.infrastructure.util.LogUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.activity.BaiduStreetActivity;
import com.jalnotor.street3d.activity.GoogleStreetActivity;
import com.jalnotor.street3d.adapter.ScenicSpotAdapter;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.base.DialogBaseActivity;
import com.jalnotor.street3d.entity.ScenicSpot;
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

public class SpotTabFragment extends DialogBaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private List<ScenicSpot> spots = new ArrayList<>();
    private ScenicSpotAdapter spotAdapter;
    private Pager pager = new Pager();
    /**
     * Sent with every page request and checked in openSpot; the tab "全球景区" sets "1" and any other
     * named tab sets "0".
     */
    private String mapType = "0"; // "0-百度，1-google"
    private String tabName;

    @Override
    protected int getLayoutId() {
        return R.layout.street3d_tab_one;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments mapType keeps its default "0".
        if (bundle != null) {
            tabName = bundle.getString("tabName");
            // When arguments are given they must contain "tabName", since equals is called on it.
            if (tabName.equals("全球景区")) {
                mapType = "1";
            } else {
                mapType = "0";
            }
        }
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findView(R.id.gn_street_rv);
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_layout);
        spotAdapter = new ScenicSpotAdapter(mContext, spots);

        // RecyclerView 配置
        recyclerView.setAdapter(spotAdapter);
        // Two spans per row, matching the even/odd split in SpotSpaceDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        recyclerView.addItemDecoration(new SpotSpaceDecoration());

        // 下拉刷新
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));

        spotAdapter.setOnItemClickListener(this::onSpotClick);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    @Override
    public void loadData() {
        super.loadData();
        pager.resetPage();
        // Set before the first request, because loadSpotData sends it and onLoadFailed divides the
        // list size by it.
        pager.setPageSize(20);
        loadSpotData();
    }

    private void onSpotClick(View view, int postion) {
        // The adapter position indexes spots directly.
        openSpot(view, postion);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        pager.resetPage();
        loadSpotData();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        pager.nextPage();
        loadSpotData();
    }

    private void loadSpotData() {
        // The request runs on the io scheduler and callbacks arrive on the main thread, where the
        // list, adapter and refresh layout are changed.
        RetrofitManager.getInstance().create(ApiService.class)
                .getScenicSpotList(mapType, pager.getPage(), pager.getPageSize())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<List<ScenicSpot>>() {
                    @Override
                    public void onFailure(BaseReponse reponse) {
                        LogUtil.d("Street3dTabOneFragment", "refreshMessage onCodeError 请求错误！");
                        onLoadFailed();
                    }

                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        LogUtil.d("Street3dTabOneFragment", "refreshMessage onFailure 请求错误！");
                        onLoadFailed();
                    }

                    @Override
                    public void onSuccess(BaseReponse<List<ScenicSpot>> reponse) {
                        pager.setTotalCount(reponse.getTotal());
                        // On the first page the old rows are dropped, so a refresh replaces the
                        // list instead of doubling it.
                        if (pager.isFirstPage()) {
                            spots.clear();
                        }
                        spots.addAll(reponse.getRows());
                        spotAdapter.notifyDataSetChanged();

                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Load more stays enabled only while the pager, given the total just set,
                        // reports a further page.
                        refreshLayout.setEnableLoadMore(pager.hasNextPage());
                    }
                });
    }

    private void openSpot(View view, int postion) {
        ScenicSpot scenicSpot = spots.get(postion);
        // For "1" a local asset URL is built with the spot's coordinates and the panorama server
        // as query values; for example, lng 2.29 and lat 48.85 give
        // "...google.html?longitude=2.29&latitude=48.85&server=" followed by
        // AppConfig.panoramaServiceUrl.
        if ("1".equals(mapType)) {
            String tmpurl = "file:android_asset/web/panorama/google.html?" +
                    "longitude=" + scenicSpot.getLng() +
                    "&latitude=" + scenicSpot.getLat() +
                    "&server=" + AppConfig.panoramaServiceUrl;
            GoogleStreetActivity.start(mContext, tmpurl, scenicSpot.getTitle());
        } else {
            // Any other mapType opens Baidu street view with the spot's title, url and bduid.
            BaiduStreetActivity.startByPid(mContext, scenicSpot.getTitle(), scenicSpot.getUrl(), scenicSpot.getBduid());
        }
    }

    public class SpotSpaceDecoration extends RecyclerView.ItemDecoration {
        int spacing = DensityUtil.dp2px(MyBaseApplication.getInstance(), 10.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Even adapter positions are the left column and get only a left gap, and odd ones get
            // both, so the edges and the middle each get 10 dp. A position of -1 for an unbound
            // view matches neither branch.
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
        // Both indicators are finished as failed, since the request may have come from either
        // gesture.
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
        // With 30 spots and page size 20, 30 / 20 = 1, so the page becomes 1; 60 spots give 3, and
        // an empty list also gives 1.
        pager.setPage(Math.max(1, spots.size() / pager.getPageSize()));
    }
}
