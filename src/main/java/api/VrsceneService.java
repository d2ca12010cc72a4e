/*
 * Declares one paged Retrofit GET that returns VR scenes as an rx Observable wrapped in
 * BaseReponse.
 */
package api;

import com.jalnotor.street3d.entity.Vrscene;
import com.jalnotor.street3d.network.BaseReponse;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * VR场景列表接口，分页结果在 rows 与 total 中
 */
public interface VrsceneService {

    /**
     * currentPage and pageSize are sent as query parameters, and the caller chooses both values.
     */
    @GET("vr/scene/list")
    Observable<BaseReponse<List<Vrscene>>> getVrscenes(@Query("currentPage") int currentPage,
                                                       @Query("pageSize") int pageSize);
}
