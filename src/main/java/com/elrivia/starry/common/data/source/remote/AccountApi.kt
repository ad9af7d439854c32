/*
 * Wraps the account endpoints of one remote service: verification codes, the two registration
 * checks, login by code or password, account-existence check, password reset, sign-up, member
 * deletion and the sign-up rules. The public methods build a signing string from some of their
 * arguments followed by Constant.MD5_KEY, hash it with md5String, and pass the digest as the md5
 * query parameter to the matching method of the private Retrofit interface. Every request goes to
 * the same path, and the operation is chosen by the cmd parameter. One lazily created instance
 * holds the single service built by RetrofitFactory.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.ImgCode
import com.elrivia.starry.common.data.LoginResult
import com.elrivia.starry.common.data.Result
import com.elrivia.starry.common.data.SingupResult

import io.github.zenbetro.extension.md5String
import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each method signs only a fixed subset of its arguments, in its own order. For example,
 * signupWithCode signs idCard, mobile and code but not memberName, type, months, couponCode or
 * price. loginWithImgCode signs password but not sessionId. When an argument is added to a signing
 * string, or the order is changed, the request no longer matches the field order the service
 * expects.
 */
class AccountApi {
    companion object {
        /**
         * The SYNCHRONIZED lazy delegate makes the first access from any thread construct exactly
         * one AccountApi, so the Retrofit service in internalImpl is also created only once.
         */
        val instance: AccountApi by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AccountApi() }
    }

    private interface Impl {
        // 获取验证码
        @GET("xihttp_app.do")
        fun fetchCode(
            @Query("mobile") mobile: String,
            @Query("type") type: Int,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMemberGetCheckCode"
        ): Observable<Result>

        // 注册 step1，检测手机号码
        @GET("xihttp_app.do")
        fun fetchCodeStep1(
            @Query("mobile") mobile: String,
            @Query("checkcode") checkcode: String,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMemberCreateCheckMobile"
        ): Observable<Result>

        // 注册 step2，检测身份证号
        @GET("xihttp_app.do")
        fun fetchCodeStep2(
            @Query("mobile") mobile: String,
            @Query("checkcode") checkcode: String,
            @Query("membername") membername: String,
            @Query("idcardno") idcardno: String,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMemberCreateCheckIDCardNo"
        ): Observable<Result>

        // 验证码登录
        @GET("xihttp_app.do")
        fun loginWithCode(
            @Query("mobile") mobile: String,
            @Query("checkcode") code: String,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMemberLoginWithCheckCode"
        ): Observable<LoginResult>

        // 获取图片验证码
        @GET("xihttp_app.do")
        fun fetchImgCode(@Query("cmd") cmd: String = "APPMemberGetImageCheckCode")
                : Observable<ImgCode>

        // 删除用户
        @GET("xihttp_app.do")
        fun fetchMemberDel(
                @Query("memberno") memberno: String,
                @Query("canceltype") canceltype: String,
                @Query("md5") md5: String,
                @Query("cmd") cmd: String = "MemberDel"
        ): Observable<Result>

        // 密码登录
        @FormUrlEncoded
        @POST("xihttp_app.do")
        fun loginWithImgCode(
                @Query("mobile") mobile: String,
                @Field("password") password: String,
                @Query("checkcode") code: String,
                @Query("session_id") sessionId: String,
                @Query("md5") md5: String,
                @Query("cmd") cmd: String = "APPMemberLoginWithPassword"
        ): Observable<LoginResult>

        // 检测账号是否存在
        @GET("xihttp_app.do")
        fun checkMemberIsExist(
            @Query("membername") membername: String,
            @Query("mobile") mobile: String,
            @Query("checkcode") checkcode: String,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMemberGetPasswordIsExist"
        ): Observable<Result>

        // 验证码重置密码
        @FormUrlEncoded
        @POST("xihttp_app.do")
        fun resetPasswordWithCode(
            @Query("membername") membername: String,
            @Query("mobile") mobile: String,
            @Query("checkcode") checkcode: String,
            @Field("password1") password1: String,
            @Field("password2") password2: String,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMemberGetPasswordUpdate"
        ): Observable<Result>

        // 密码重置
        @FormUrlEncoded
        @POST("xihttp_app.do")
        fun resetPasswordWithPassword(
            @Query("memberno") memberno: String,
            @Query("membertype") membertype: Int,
            @Field("oldpassword") oldpassword: String,
            @Field("newpassword") newpassword1: String,
            @Field("newpassword2") newpassword2: String,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMemberPasswordMod"
        ): Observable<Result>

        // 验证码注册
        @GET("xihttp_app.do")
        fun signupWithCode(
            @Query("membername") membername: String,  // 会员姓名
            @Query("idcardno") idcardno: String, // 会员身份证号
            @Query("paytype") paytype: Int, // 付款方式
            @Query("mobile") mobile: String, // 会员手机号
            @Query("checkcode") checkcode: String, // 验证码
            @Query("months") months: Int,
            @Query("couponcode") couponcode: String?, // 优惠卷编码，可为空
            @Query("price") price: Double,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMemberCreateWithCheckCode"
        ): Observable<SingupResult>

        // 获取注册规则
        @GET("xihttp_app.do")
        fun fetchSignupRule(@Query("type") type: Int,
                            @Query("cmd") cmd: String = "APPMemberCreateRule")
                : Observable<Result>
    }

    // 获取注册规则
    fun fetchSignupRule(type: Int = 0): Observable<Result> =
            internalImpl.fetchSignupRule(type)

    // 获取注册验证码
    fun fetchSignupCode(mobile: String): Observable<Result> =
            fetchCode(mobile, 1)

    // 校验注册手机号与验证码
    fun fetchSignupCodeStep1(mobile: String, code: String): Observable<Result> =
            fetchCodeStep1(mobile, code)

    // 注册前查询身份证是否已注册
    fun fetchSignupCodeStep2(mobile: String, code: String, name: String, idcardno: String): Observable<Result> =
            fetchCodeStep2(mobile, code, name, idcardno)

    // 获取登录验证码
    fun fetchLoginCode(mobile: String): Observable<Result> =
            fetchCode(mobile, 2)

    // 获取重置密码验证码
    fun fetchResetCode(mobile: String): Observable<Result> =
            fetchCode(mobile, 3)

    /**
     * The property is initialised when the object is constructed, using Constant.BASE_DOMAIN as
     * the base address. The methods above it read it only when they are called, so the order of
     * declaration has no effect.
     */
    private val internalImpl: Impl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    // 验证码登录
    fun loginWithCode(mobile: String, code: String): Observable<LoginResult> =
            "${mobile}${code}${Constant.MD5_KEY}".md5String.let { signature ->
                internalImpl.loginWithCode(mobile, code, signature)
            }

    // 删除用户，canceltype 固定为 "0"
    fun memberDel(memberno: String): Observable<Result> {
        // The same literal goes into both the signing string and the canceltype query, so the two
        // always agree. Changing one without the other would change the signature.
        val canceltype = "0"
        // The string is signed with no separators. For memberno "1001" the hashed text is "10010"
        // followed by the key.
        return "${memberno}${canceltype}${Constant.MD5_KEY}".md5String.let { signature ->
            internalImpl.fetchMemberDel(memberno, canceltype, signature)
        }
    }

    // 密码登录
    fun loginWithImgCode(mobile: String, password: String, code: String, sessionId: String): Observable<LoginResult> =
            "${mobile}${password}${code}${Constant.MD5_KEY}".md5String.let { signature ->
                internalImpl.loginWithImgCode(mobile, password, code, sessionId, signature)
            }

    /**
     * This is the only call besides fetchSignupRule that sends no md5 parameter. The request
     * carries just the cmd default.
     */
    fun fetchImgCode(): Observable<ImgCode> = internalImpl.fetchImgCode()

    // 检测账号是否存在
    fun checkMemberIsExist(
        memberName: String,
        mobile: String,
        code: String
    ): Observable<Result> =
        "${mobile}${code}${Constant.MD5_KEY}".md5String.let { signature ->
            internalImpl.checkMemberIsExist(memberName, mobile, code, signature)
        }

    // 验证码重置密码
    fun resetPasswordWithCode(
        memberName: String,
        mobile: String,
        code: String,
        password: String
    ): Observable<Result> =
        "${mobile}${code}${password}${Constant.MD5_KEY}".md5String.let { signature ->
            internalImpl.resetPasswordWithCode(
                memberName,
                mobile,
                code,
                password,
                password,
                signature
            )
        }

    // 输入旧密码重置密码
    fun resetPasswordWithPassword(
        memberNo: String,
        memberType: Int,
        oldPassword: String,
        newPassword: String
    ): Observable<Result> =
        "${memberNo}${memberType}${oldPassword}${newPassword}${Constant.MD5_KEY}".md5String.let { signature ->
            internalImpl.resetPasswordWithPassword(
                memberNo,
                memberType,
                oldPassword,
                newPassword,
                newPassword,
                signature
            )
        }

    // 验证码注册
    fun signupWithCode(memberName: String, idCard: String, type: Int,
                       mobile: String, code: String, months: Int = 1,
                       couponCode: String?, price: Double): Observable<SingupResult> =
            "${idCard}${mobile}${code}${Constant.MD5_KEY}".md5String.let { signature ->
                internalImpl.signupWithCode(memberName, idCard, type,
                        mobile, code, months, couponCode, price, signature)
            }

    /**
     * Shared by the three public code requests, which pass type 1 for sign-up, 2 for login and 3
     * for password reset. The Int is turned into text in the signing string. For example, mobile
     * "13800000000" with type 2 signs "138000000002" followed by the key.
     */
    private fun fetchCode(mobile: String, type: Int): Observable<Result> =
            "${mobile}${type}${Constant.MD5_KEY}".md5String.let { signature ->
                internalImpl.fetchCode(mobile, type, signature)
            }

    /**
     * The signing shape here (mobile then code then key) is the same as in loginWithCode and
     * checkMemberIsExist. Only the cmd sent differs.
     */
    private fun fetchCodeStep1(mobile: String, code: String): Observable<Result> =
            "${mobile}${code}${Constant.MD5_KEY}".md5String.let { signature ->
                internalImpl.fetchCodeStep1(mobile, code, signature)
            }

    /**
     * The signing order is idcardno, mobile, code. This is not the order of the parameters, but it
     * is the same order signupWithCode uses. The member name is sent as a query parameter but is
     * not signed.
     */
    private fun fetchCodeStep2(mobile: String, code: String, name: String, idcardno: String): Observable<Result> =
            "${idcardno}${mobile}${code}${Constant.MD5_KEY}".md5String.let { signature ->
                internalImpl.fetchCodeStep2(mobile, code, name, idcardno, signature)
            }
}
