package api;

import com.jalnotor.street3d.entity.ScenicSpot;
import com.jalnotor.street3d.entity.ScreenLive;
import com.jalnotor.street3d.network.BaseReponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 景区与直播列表接口，分页结果在 rows 与 total 中
 */
public interface ApiService {

    /**
     * 景区列表，mapType："0"-百度（国内），"1"-google（全球）
     */
    @GET("scenic/spot/list")
    Observable<BaseReponse<List<ScenicSpot>>> getScenicSpotList(@Query("mapType") String mapType,
                                                                @Query("currentPage") int currentPage,
                                                                @Query("pageSize") int pageSize);

    /**
     * 直播列表
     */
    @GET("live/list")
    Observable<BaseReponse<List<ScreenLive>>> getLiveList(@Query("currentPage") int currentPage,
                                                          @Query("pageSize") int pageSize);
}
