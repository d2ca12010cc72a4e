package api;

import com.jalnotor.street3d.network.BaseReponse;

import retrofit2.http.POST;
import rx.Observable;

/**
 * 退出登录接口，会员由请求头 Authorization 中的 token 确定
 */
public interface LogoutApi {

    @POST("member/logout")
    Observable<BaseReponse<String>> logout();
}
