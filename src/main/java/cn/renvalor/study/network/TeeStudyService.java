/*
 * Retrofit endpoints whose return types choose the adapter. The String and Object methods go
 * through ApiResultCallAdapterFactory: they block the caller and return the data of a successful
 * envelope. getCoinSuit returns a plain Call, which leaves the whole ApiResult for the caller to
 * check.
 */
package cn.renvalor.study.network;

import cn.renvalor.study.model.service.CoinSuit;
import cn.renvalor.study.model.service3.ApiResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TeeStudyService {

    /**
     * 公开笔记或者发布问答
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=Study&$m=PostResShare&$v=10")
    String postResShare(@Field("type") int type, @Field("resId") String resId);

    /**
     * 发现 获取金币套餐
     */
    @POST("ajax-api.ashx?$c=Find&$m=GetCoinSuit&$v=10")
    Call<ApiResult<List<CoinSuit>>> getCoinSuit();

    /**
     * 购买资源
     */
    @FormUrlEncoded
    @POST("ajax-api.ashx?$c=Find&$m=BuyRes&$v=10")
    Object buyResource(@Field("resId") String resId, @Field("price") int price);
}
