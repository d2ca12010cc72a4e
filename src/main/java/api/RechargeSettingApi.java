package api;

import com.jalnotor.street3d.entity.AppPackage;
import com.jalnotor.street3d.entity.JGVerifyTokenResult;
import com.jalnotor.street3d.entity.RechargeSetting;
import com.jalnotor.street3d.network.BaseReponse;

import java.util.List;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 充值配置、应用安装包、注销账号与一键登录校验接口
 */
public interface RechargeSettingApi {

    /**
     * 充值项列表，结果在 rows 中
     */
    @GET("recharge/settings")
    Observable<BaseReponse<List<RechargeSetting>>> getRechargeSettings();

    /**
     * 比 versionNum 更新的安装包，已是最新时 data 为空
     */
    @GET("app/package/latest")
    Observable<BaseReponse<AppPackage>> getAppPackage(@Query("bundleCode") String bundleCode,
                                                      @Query("versionNum") Long versionNum);

    /**
     * 永久删除会员账号
     */
    @DELETE("member/{memberId}")
    Observable<BaseReponse<Boolean>> deleteItem(@Path("memberId") Long memberId);

    /**
     * 一键登录 token 校验
     */
    @POST("member/onekey/verify")
    Observable<BaseReponse<JGVerifyTokenResult>> verifyOneKeyLogin(@Query("token") String token);
}
