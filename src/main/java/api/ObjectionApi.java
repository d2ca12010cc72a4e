/*
 * Retrofit interface with a single call, whose response is a BaseReponse wrapping a String.
 */
package api;

import com.jalnotor.street3d.entity.Objection;
import com.jalnotor.street3d.network.BaseReponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 意见反馈接口
 */
public interface ObjectionApi {

    /**
     * The Objection object is sent as the request body.
     */
    @POST("objection/add")
    Observable<BaseReponse<String>> submitObjection(@Body Objection objection);
}
