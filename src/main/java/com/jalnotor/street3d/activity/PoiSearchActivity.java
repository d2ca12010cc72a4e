/*
 * Searches places by name through the Baidu suggestion service and returns the chosen one to the
 * caller. Each text change or submit sends a request, and a successful reply replaces the rows of
 * the shared results list behind the adapter. Replies arrive on an OkHttp thread and are posted to
 * the main thread first, where a reply for outdated text is dropped. Empty text also reloads the
 * stored search history, newest first. Tapping a row saves it to that history, converts its BD-09
 * coordinates to WGS-84 and closes the screen with the point as a JSON extra.
 */
package com.jalnotor.street3d.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.infrastructure.util.LogUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.base.MyBaseActivity;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.entity.GPS;
import com.jalnotor.street3d.entity.baidu.BdPoiResult;
import com.jalnotor.street3d.entity.baidu.BdPoiResultItem;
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

public class PoiSearchActivity extends MyBaseActivity {

    private static final String logTag = "PoiSearchActivity";

    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * Backs the adapter, so list-click positions index straight into it. Every change is made on
     * the main thread and followed by notifyDataSetChanged.
     */
    List<BdPoiResultItem> results = new ArrayList<>();
    public static final String GPS_EXTRA = "gps";
    public GPS gps;
    /**
     * History cap used by selectPoi. When a new place is added and the list already holds this
     * many, the oldest entry is dropped first.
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
     * The store keeps history oldest first. Inserting each entry at index 0 reverses it, so stored
     * [A, B, C] shows as C, B, A. An empty record, a null or empty parse, or a parse that throws
     * leaves the current rows as they were.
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
     * Keeps the history free of repeated uids and at most five long, ordered oldest to newest. A
     * tapped place already present moves to the end. Otherwise, when five are stored, the first
     * one is removed. Example: history [A, B, C, D, E] plus a tap on F gives [B, C, D, E, F]. A
     * tap on C instead gives [A, B, D, E, C].
     */
    private void selectPoi(int position) {
        BdPoiResultItem item = this.results.get(position);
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
            // Ends at the matching position, or at the list size when no uid matches.
            index++;
        }
        if (isMatch)
            historyResult.remove(index);
        else {
            if (historyResult.size() >= this.maxHistorySize)//如果当前已经满了,移除最早的一条记录
                historyResult.remove(0);
        }
        historyResult.add(item);
        SearchHistoryStore.putString(this, "search_history", JsonUtils.toJson(historyResult));
        // Suggestion coordinates are BD-09; bd09ToWgs84 turns them into the WGS-84 point sent
        // back, and the POI address is attached to it.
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
        // Typing and submitting both go through searchPoi, so every text change sends its own
        // request.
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
     * Stores text as the newest query before sending, so a late reply for earlier text can be
     * recognised and dropped. Empty text reloads the history, and the request is still sent
     * afterwards.
     */
    public void searchPoi(String text) {
        try {
            if (StringUtils.isEmpty(text)) {
                this.loadSearchHistoryAsync();
            }
            searchText = text;
            //搜索词需要URL编码
            String query = text == null ? null : URLEncoder.encode(text, "UTF-8");
            String url = AppConfig.baiduSuggestUrl + "?query=" + query + "&region=北京&city_limit=fasle&output=json&ak=" + AppConfig.baiduPoiAk;
            OkHttpManager.getInstance().get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e(tag, "请求初始化方法错误 onFailure  >>  " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String json = response.body().string();
                        BdPoiResult result = JsonUtils.fromJson(json, BdPoiResult.class);

                        // Only status 0 updates the list. Other statuses, failed calls and parse
                        // exceptions leave the rows as they are.
                        if (result.getStatus() == 0) {
                            // OkHttp runs this callback off the main thread, so the list and
                            // adapter are only touched after posting.
                            MyBaseApplication.postToMain(() -> {
                                handleResults(result);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(logTag, "请求初始化异常 onResponse >> " + e.getMessage());
                    }
                }

                private void handleResults(BdPoiResult result) {
                    // Example: typing "ab" then "abc" sends two requests. If the "ab" reply lands
                    // last, text is "ab" while searchText is "abc", so it is ignored.
                    if (!Objects.equals(text, searchText)) {
                        return;
                    }
                    List<BdPoiResultItem> poiResults = result.getResult();
                    // An empty result keeps the previous rows on screen rather than clearing them.
                    if (StringUtils.hasItems(poiResults)) {
                        results.clear();
                        results.addAll(poiResults);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(logTag, "请求初始化方法错误 init >> " + e.getMessage());
        }
    }
}
