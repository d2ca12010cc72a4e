/*
 * Searches places through AMap input tips and returns the chosen one to the caller. The rest of
 * the flow matches the Baidu screen. Each text change sends a tips request, and on a status-1
 * reply the tips that carry a location are rebuilt as result entries on the main thread. Replies
 * for text that is no longer the newest are ignored. Empty text reloads the shared history, newest
 * first. A tapped row with a location is saved to that history, converted from BD-09 to WGS-84 and
 * returned as a JSON extra when the screen closes.
 */
package com.jalnotor.street3d.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.infrastructure.util.LogUtil;
import com.infrastructure.util.ToastUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.GPS;
import com.jalnotor.street3d.entity.baidu.BdPoiResultItem;
import com.jalnotor.street3d.entity.baidu.GdPoiResult;
import com.jalnotor.street3d.entity.baidu.GdPoiResultItem;
import com.jalnotor.street3d.helper.CoordTransform;
import com.jalnotor.street3d.network.OkHttpManager;
import com.jalnotor.street3d.ui.search.OnSearchTextListener;
import com.jalnotor.street3d.ui.search.SearchHistoryStore;
import com.jalnotor.street3d.ui.search.SearchLayout;
import com.jalnotor.street3d.ui.search.SearchResultAdapter;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.StringUtils;
import com.jalnotor.street3d.util.TitleBarHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Same flow as PoiSearchActivity but uses AMap input tips. Tips are converted to BdPoiResultItem
 * so the adapter and the shared "search_history" store work unchanged. Coordinates arrive as
 * GCJ-02 and are kept as BD-09, as the Baidu screen keeps them.
 */
public class PoiSearchGDActivity extends MyBaseActivity {

    private static final String logTag = "PoiSearchGDActivity";

    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * Holds the converted entries shown by the adapter. Positions from list clicks index into it,
     * and it is changed only on the main thread, each time followed by notifyDataSetChanged.
     */
    List<BdPoiResultItem> results = new ArrayList<>();
    public static final String GPS_EXTRA = "gps";
    public GPS gps;
    /**
     * Largest number of history entries kept; reaching it makes selectPoi remove the oldest before
     * appending a new place.
     */
    private int maxHistorySize = 5;
    /**
     * The newest text searched for. Answers for older text arrive late and are dropped.
     */
    private String searchText;

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectPoi(position);
    }

    /**
     * Reverses the stored oldest-first list so the newest selection shows on top: stored [P, Q]
     * appears as Q, P. If nothing is stored, or the parse is empty or fails, the rows already
     * shown stay.
     */
    private void loadSearchHistory() {
        LogUtil.i(logTag, "加载历史搜索列表");
        try {
            String history = SearchHistoryStore.getString(this, "search_history");
            if (StringUtils.isNotEmpty(history)) {
                List<BdPoiResultItem> historyResult = JsonUtils.parseList(history, BdPoiResultItem.class);
                if (historyResult != null && historyResult.size() > 0) {
                    results.clear();
                    for (BdPoiResultItem item : historyResult) {
                        results.add(0, item);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadSearchHistoryAsync() {
        MyBaseApplication.postToMain(() -> {
            loadSearchHistory();
        });
    }

    /**
     * A row without a location shows a toast and leaves the screen open with history untouched.
     * Otherwise the history update works as on the Baidu screen. Example with five stored [A, B,
     * C, D, E]: tapping new G gives [B, C, D, E, G], and tapping B gives [A, C, D, E, B].
     */
    private void selectPoi(int position) {
        BdPoiResultItem item = this.results.get(position);
        if (item.getLocation() == null) {
            ToastUtil.showToast(this, "未获取到有效的经纬度，请输入详细的地址");
            return;
        }
        String newid = item.getUid();
        String history = SearchHistoryStore.getString(this, "search_history");
        boolean isMatch = false;
        int index = 0;
        List<BdPoiResultItem> historyResult = new ArrayList<>();
        if (StringUtils.isNotEmpty(history)) {
            historyResult = JsonUtils.parseList(history, BdPoiResultItem.class);
        }
        for (BdPoiResultItem historyItem : historyResult) {
            if (historyItem.getUid().equals(newid)) {
                isMatch = true;
                break;
            }
            // After the loop, index is the match position, or the list size when none matched.
            index++;
        }
        if (isMatch)
            historyResult.remove(index);
        else {
            if (historyResult.size() >= this.maxHistorySize)//如果当前已经满了,移除最早的一条记录
                historyResult.remove(0);
        }
        // Appending last keeps the stored list ordered oldest to newest, which loadSearchHistory
        // then reverses for display.
        historyResult.add(item);
        SearchHistoryStore.putString(this, "search_history", JsonUtils.toJson(historyResult));
        // Every entry here is BD-09, as in the Baidu screen: handleResults converts the AMap tips,
        // and history entries of either screen are stored that way.
        this.gps = CoordTransform.bd09ToWgs84(item.getLocation().getLat(), item.getLocation().getLng());
        this.gps.setAddress(item.getAddress());
        this.finish();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(GPS_EXTRA, JsonUtils.toJson(this.gps));
        this.setResult(0, intent);
        super.finish();
    }

    protected void setupViews() {
        SearchLayout searchLayout = findViewById(R.id.search_layout);
        listView = findViewById(R.id.search_list);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onListItemClick(parent, view, position, id);
        });
        // Text changes and submits both call searchPoi, so each change sends a separate request.
        searchLayout.setOnTextSearchListener(new OnSearchTextListener() {
            @Override
            public void onTextChange(String text) {
                searchPoi(text);
            }

            @Override
            public void onTextSubmit(String text) {
                searchPoi(text);
            }
        });

        adapter = new SearchResultAdapter(this, results);
        listView.setAdapter(adapter);

        //加载搜索历史
        loadSearchHistoryAsync();
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.poi_search_layout);
        new TitleBarHelper().bindTitle(this, "街景搜索");
        setupViews();
    }

    /**
     * searchText is updated before the request goes out, so only the reply for the latest text is
     * applied. Empty text reloads the history first, yet the request is still sent.
     */
    public void searchPoi(String text) {
        try {
            if (StringUtils.isEmpty(text)) {
                this.loadSearchHistoryAsync();
            }
            searchText = text;
            //搜索词需要URL编码
            String query = text == null ? null : URLEncoder.encode(text, "UTF-8");
            // Sends the encoded text as keywords plus the AMap key; unlike the Baidu request, no
            // region or city limit is passed.
            String url = AppConfig.amapSuggestUrl + "?keywords=" + query + "&key=" + AppConfig.amapPoiAk;
            OkHttpManager.getInstance().get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e(tag, "请求初始化方法错误 onFailure  >>  " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String json = response.body().string();
                        GdPoiResult result = JsonUtils.fromJson(json, GdPoiResult.class);

                        // AMap marks success with status 1, where the Baidu reply uses 0. Any
                        // other status, a failed call or a parse exception leaves the list
                        // unchanged.
                        if (result.getStatus() == 1) {
                            // The OkHttp callback thread is not the main thread, so list and
                            // adapter changes are posted there.
                            MyBaseApplication.postToMain(() -> {
                                handleResults(result);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(logTag, "请求初始化异常 onResponse >> " + e.getMessage());
                    }
                }

                private void handleResults(GdPoiResult result) {
                    // Example: replies for "ca" and "caf" may arrive in either order. Once
                    // searchText is "caf", the "ca" reply fails this check and is discarded.
                    if (!Objects.equals(text, searchText)) {
                        return;
                    }
                    List<GdPoiResultItem> poiResults = result.getTips();
                    if (StringUtils.hasItems(poiResults)) {
                        results.clear();
                        for (GdPoiResultItem item : poiResults) {
                            // Tips without coordinates are skipped. If every tip lacks them, the
                            // list ends up empty, because the old rows were already cleared.
                            if (item.getLocationGps() == null) {
                                continue;
                            }
                            BdPoiResultItem bdItem = new BdPoiResultItem();
                            // The district stands in for the address, and the tip id becomes the
                            // uid used for history deduplication. The GCJ-02 location is stored as
                            // BD-09, the system of the shared history.
                            bdItem.setAddress(item.getDistrict());
                            bdItem.setName(item.getName());
                            bdItem.setLocation(CoordTransform.gcj02ToBd09(item.getLocationGps().getLat(), item.getLocationGps().getLng()));
                            bdItem.setUid(item.getId());
                            results.add(bdItem);
                        }
                        // With no tips at all in the reply, this branch is skipped and the earlier
                        // rows stay.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(logTag, "请求初始化方法错误 init >> " + e.getMessage());
        }
    }
}
