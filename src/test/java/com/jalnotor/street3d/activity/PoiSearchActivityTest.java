/*
 * Seeds the "search_history" preference with places taken from the server's data. The uids helper
 * reads places back from the ListView and storedUids reads them from storage, both as uid lists
 * for comparison. The Baidu screen shows history newest-first while storage keeps it oldest-first.
 * A picked entry moves to the end of storage, and storage keeps five entries. The Amap screen
 * drops tips without coordinates, and picking a stored entry without a location only shows a hint.
 */
package com.jalnotor.street3d.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.StandIn;
import com.jalnotor.street3d.entity.baidu.BdPoiResultItem;
import com.jalnotor.street3d.util.JsonUtils;
import com.jalnotor.street3d.util.SpUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the two place-search screens (PoiSearchActivity, PoiSearchGDActivity) and their
 * shared history. Opening them from the map and the pick reaching the map: Map3DFragmentTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchActivityTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void historyShowsNewestFirstMovesARepeatToTheEndAndKeepsFive() throws Exception {
        List<BdPoiResultItem> places = JsonUtils.parseList(standIn.server.data.get("places").toString(), BdPoiResultItem.class);
        // Stores p1 to p5 oldest-first, so the screen lists them reversed.
        SpUtil.putString(app, "search_history", JsonUtils.toJson(places.subList(0, 5)));
        Activity search = Robolectric.setupActivity(PoiSearchActivity.class);
        ListView list = search.findViewById(R.id.search_list);
        StandIn.waitFor(() -> "[p5, p4, p3, p2, p1]".equals(uids(list)));
        // Position 2 of [p5, p4, p3, p2, p1] is p3. Picking it moves p3 to the end of storage.
        list.performItemClick(null, 2, 2);
        assertEquals("[p1, p2, p4, p5, p3]", storedUids());

        search = Robolectric.setupActivity(PoiSearchActivity.class);
        ListView again = search.findViewById(R.id.search_list);
        // Typing sends a query to the server, and its result list replaces the history in the
        // ListView.
        type(search, "外滩");
        StandIn.waitFor(() -> "[p6]".equals(uids(again)));
        type(search, "");
        // Clearing the box brings the history back, which is the reverse of the stored order [p1,
        // p2, p4, p5, p3].
        StandIn.waitFor(() -> "[p3, p5, p4, p2, p1]".equals(uids(again)));
        type(search, "外滩");
        StandIn.waitFor(() -> "[p6]".equals(uids(again)));
        // Picking p6 appends it to storage, and the oldest entry p1 drops out to keep five.
        again.performItemClick(null, 0, 0);
        assertEquals("[p2, p4, p5, p3, p6]", storedUids());
    }

    @Test
    public void amapSkipsTipsWithoutCoordinatesAndAHistoryEntryWithoutLocationGivesTheHint() throws Exception {
        // Adds a place c1 without coordinates to the server's places, to match the history entry
        // stored next.
        standIn.server.data.getAsJsonArray("places").add(JsonParser.parseString("{\"uid\":\"c1\",\"name\":\"北京市\",\"city\":\"北京市\",\"district\":\"\",\"address\":\"北京市\"}"));
        SpUtil.putString(app, "search_history", "[{\"uid\":\"c1\",\"name\":\"北京市\",\"address\":\"北京市\"}]");
        Activity search = Robolectric.setupActivity(PoiSearchGDActivity.class);
        ListView list = search.findViewById(R.id.search_list);
        StandIn.waitFor(() -> "[c1]".equals(uids(list)));
        // Picking a history entry without a location gives the hint toast, and the screen stays
        // open.
        list.performItemClick(null, 0, 0);
        assertEquals("未获取到有效的经纬度，请输入详细的地址", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());

        type(search, "北京");
        // Waits until results replace the history. c1 is left out of the results even though the
        // server holds it.
        StandIn.waitFor(() -> !"[c1]".equals(uids(list)));
        assertEquals("[p1, p2, p3, p4, p5]", uids(list));
    }

    private static void type(Activity search, String text) {
        ((EditText) ((ViewGroup) search.findViewById(R.id.search_layout)).getChildAt(0)).setText(text);
    }

    /**
     * Every ListView item must be a BdPoiResultItem, or the cast throws.
     */
    private static String uids(ListView list) {
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            uids.add(((BdPoiResultItem) list.getItemAtPosition(i)).getUid());
        }
        return uids.toString();
    }

    private String storedUids() {
        List<String> uids = new ArrayList<>();
        for (BdPoiResultItem item : JsonUtils.parseList(SpUtil.getString(app, "search_history"), BdPoiResultItem.class)) {
            uids.add(item.getUid());
        }
        return uids.toString();
    }
}
