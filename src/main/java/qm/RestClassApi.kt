package qm

import com.evdanix.tool_core.net.BaseModel
import duia.duiaapp.login.core.model.UserInfoEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The login server's calls. */
interface RestClassApi {
    /** sendType 1 = SMS, 2 = voice. */
    @FormUrlEncoded
    @POST("login/sendCode")
    fun sendCode(@Field("phone") phone: String?, @Field("sendType") sendType: Int, @Field("codeType") codeType: Int): Observable<BaseModel<Any?>>

    @FormUrlEncoded
    @POST("login/codeLogin")
    fun codeLogin(@Field("phone") phone: String?, @Field("code") code: String?, @Field("deviceId") deviceId: String): Observable<BaseModel<UserInfoEntity>>

    @FormUrlEncoded
    @POST("login/pwdLogin")
    fun pwdLogin(@Field("account") account: String?, @Field("password") password: String?, @Field("deviceId") deviceId: String): Observable<BaseModel<UserInfoEntity>>

    @FormUrlEncoded
    @POST("login/deviceLogin")
    fun deviceLogin(@Field("phone") phone: String?, @Field("code") code: String?, @Field("deviceId") deviceId: String): Observable<BaseModel<UserInfoEntity>>

    @FormUrlEncoded
    @POST("login/resetPwd")
    fun resetPwd(@Field("phone") phone: String?, @Field("password") password: String?, @Field("code") code: String?): Observable<BaseModel<Any?>>

    /** Identity check of the logged-in user: account and password encrypted with CommonUtils.encrypt. */
    @FormUrlEncoded
    @POST("login/verify")
    fun verify(@Field("account") account: String, @Field("type") type: Int, @Field("password") password: String,
          @Field("appType") appType: Int, @Field("deviceId") deviceId: String, @Field("platform") platform: Int): Observable<BaseModel<UserInfoEntity>>
}
