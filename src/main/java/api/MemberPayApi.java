package api;

import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.network.BaseReponse;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 会员充值支付接口：按充值项下单，支付后刷新会员信息
 */
public interface MemberPayApi {

    /**
     * 支付宝订单，data 为交给 PayTask.payV2 的订单字符串
     */
    @POST("pay/alipay/order")
    Observable<BaseReponse<String>> createAlipayOrder(@Query("settingId") Long settingId,
                                                      @Query("amount") String amount);

    /**
     * 微信订单，data 为 JSON 字符串：appId、partnerId、prepayId、packageValue、nonceStr、timeStamp、sign
     */
    @POST("pay/wx/order")
    Observable<BaseReponse<String>> createWechatOrder(@Query("settingId") Long settingId,
                                                      @Query("amount") String amount);

    /**
     * 与 MemberApi.getMemberInfo 同一接口
     */
    @GET("member/info")
    Observable<BaseReponse<AppMember>> getMemberInfo();
}
