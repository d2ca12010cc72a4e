/*
 * Shows a paged two-column grid of VR scenes fetched from a remote service, and opens a street
 * view screen for the tapped scene. The view setup connects the grid, its spacing and the
 * pull-to-refresh layout to the item-click, refresh and load-more handlers. Each of those
 * handlers, and loadData, adjusts the shared pager and then calls requestVrScenes. The response
 * either replaces or extends the scene list, stops the indicators and decides whether more pages
 * can be loaded.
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
import com.jalnotor.street3d.activity.VrStreetActivity;
import com.jalnotor.street3d.adapter.VrsceneAdapter;
import com.jalnotor.street3d.base.DialogBaseActivity;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.Vrscene;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.RequestObserver;
import com.jalnotor.street3d.network.RetrofitManager;
import com.jalnotor.street3d.util.DensityUtil;
import com.jalnotor.street3d.util.Pager;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import api.VrsceneService;

public class VrSceneListFragment extends DialogBaseActivity{

    private RecyclerView recyclerView;
    private VrsceneAdapter adapter;
    /**
     * The same instance is given to the adapter in initView, so responses change it in place and
     * then call notifyDataSetChanged instead of assigning a new list.
     */
    private List<Vrscene> vrscenes = new ArrayList<>();
    private String tabName;
    /**
     * Holds the page number, page size and total count, which refresh, load more, the failure
     * handler and the success handler all read and change.
     */
    private Pager pager = new Pager();
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabName = bundle.getString("tabName");
        }
    }

    @Override
    protected void initView(View view, Bundle state) {

        recyclerView = (RecyclerView) findView(R.id.gn_street_rv);
        adapter = new VrsceneAdapter(mContext, vrscenes);
        recyclerView.setAdapter(adapter);
        // The span count of 2 must match the modulo 2 used in GridSpacingDecoration.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(mContext)); //设置Header
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        recyclerView.addItemDecoration(new GridSpacingDecoration());

        adapter.setOnItemClickListener(VrSceneListFragment.this::onItemClick);
        refreshLayout.setOnLoadMoreListener(VrSceneListFragment.this::loadMore);
        refreshLayout.setOnRefreshListener(VrSceneListFragment.this::refresh);
    }

    @Override
    public void loadData() {
        super.loadData();
        // requestVrScenes reads page and page size from the pager when it is called, so both must
        // be set before the call.
        pager.resetPage();
        pager.setPageSize(20);
        requestVrScenes();
    }

    private void onItemClick(View view, int pos) {
        openVrScene(pos);
    }

    /**
     * loadMore
     *
     * @param refreshLayout
     */
    private void loadMore(RefreshLayout refreshLayout) {
        // The page advances before the request, so on success isFirstPage is false and the new
        // rows are appended.
        pager.nextPage();
        requestVrScenes();
    }

    private void refresh(RefreshLayout refreshLayout) {
        // Going back to the first page makes the success handler clear the list before adding
        // rows.
        pager.resetPage();
        requestVrScenes();
    }

    private void openVrScene(int pos) {
        // pos is an adapter position, and it indexes vrscenes directly because the adapter was
        // built on this same list.
        Vrscene vrscene = vrscenes.get(pos);
        Intent intent = new Intent(getContext(), VrStreetActivity.class);
        intent.putExtra("title", vrscene.getVrTitle());
        intent.putExtra("url", vrscene.getVrUrl());
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.street3d_tab_vr;
    }

    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Computed once per decoration from 10 dp, using the application instance for the screen
         * density.
         */
        int space = DensityUtil.dp2px(MyBaseApplication.getInstance(), 10.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Left column gets only a left gap, right column gets gaps on both sides
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.left = space;
                outRect.right = 0;
            } else if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.left = space;
                outRect.right = space;
            }
        }
    }

    private void requestVrScenes(){
        // Subscribing on the io scheduler keeps the network call off the main thread. Observing on
        // the main thread lets the callbacks touch the adapter and the refresh layout.
        RetrofitManager.getInstance().create(VrsceneService.class)
                .getVrscenes(pager.getPage(), pager.getPageSize())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RequestObserver<List<Vrscene>>() {
                    @Override
                    public void onFailure(BaseReponse baseReponse) {
                        // Failures leave the list as it is; onLoadFailed stops the indicators.
                        LogUtil.d("Street3dTabOneFragment", "refreshMessage onCodeError " + "请求错误！");
                        onLoadFailed();
                    }
                    @Override
                    public void handleError(Throwable e, boolean isServiceError) {
                        // Thrown errors take this path, and error responses take onFailure. Both
                        // end in onLoadFailed.
                        LogUtil.d("Street3dTabOneFragment", "refreshMessage onFailure " + "请求错误！");
                        onLoadFailed();

                    }
                    @Override
                    public void onSuccess(BaseReponse<List<Vrscene>> baseResponse) {
                        // The total must be stored before hasNextPage is checked below.
                        pager.setTotalCount(baseResponse.getTotal());
                        if(pager.isFirstPage())
                            vrscenes.clear();
                        vrscenes.addAll(baseResponse.getRows());
                        adapter.notifyDataSetChanged();

                        // Both indicators are finished because the request may have come from
                        // either a pull or a load-more gesture.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Turns off the load-more footer once the pager reports no further page.
                        refreshLayout.setEnableLoadMore(pager.hasNextPage());
                    }
                });
    }

    /**
     * A failed request stops both indicators and points the pager at the last page the list holds,
     * so the next load more asks again for the page that failed.
     */
    private void onLoadFailed() {
        refreshLayout.finishRefresh(false);
        refreshLayout.finishLoadMore(false);
        // Integer division, for example: with 45 items and a page size of 20, 45 / 20 gives page
        // 2. With an empty list, 0 becomes 1.
        pager.setPage(Math.max(1, vrscenes.size() / pager.getPageSize()));
    }
}
