package api;

import com.jalnotor.street3d.entity.AppLoginBody;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.network.BaseReponse;
import com.jalnotor.street3d.network.model.WxLoginRequstBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 会员接口：验证码、登录（data 为 token）与会员信息
 */
public interface MemberApi {

    /**
     * 当前会员信息，会员由请求头 Authorization 中的 token 确定
     */
    @GET("member/info")
    Observable<BaseReponse<AppMember>> getMemberInfo();

    /**
     * 手机号验证码登录
     */
    @POST("member/login")
    Observable<BaseReponse<String>> login(@Body AppLoginBody body);

    /**
     * 微信授权码登录
     */
    @POST("member/login/wx")
    Observable<BaseReponse<String>> loginByWx(@Body WxLoginRequstBody body);

    /**
     * 发送短信验证码
     */
    @POST("member/sms/code")
    Observable<BaseReponse<String>> getVerifyCode(@Query("phonenumber") String phonenumber);
}
