/*
 * Sends messaging requests to the same GET endpoint used for member calls: registering a device
 * token for a member and listing that member's messages. Each public method signs selected
 * arguments with the shared key and delegates to a private Retrofit interface built once per
 * singleton.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.MessageList
import com.elrivia.starry.common.data.Result

import io.github.zenbetro.extension.md5String
import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

class MessageApi private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MessageApi() }
    }

    private val internalImpl: Impl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun bindMessageToken(memberNo: String, memberType: Int, token: String, userId: String): Observable<Result> {
        // The token is signed but userId is not. The signed text is memberNo, memberType and
        // token, then the key.
        val md5 = "$memberNo$memberType$token${Constant.MD5_KEY}".md5String
        return internalImpl.bindMessageToken(memberNo, memberType, token, userId, md5)
    }

    fun fetchMessageList(memberNo: String, memberType: Int): Observable<MessageList> {
        val md5 = "$memberNo$memberType${Constant.MD5_KEY}".md5String
        return internalImpl.fetchMessageList(memberNo, memberType, md5)
    }

    private interface Impl {

        /**
         * devicetype defaults to 2, and the wrapper never passes it, so every registration made
         * through bindMessageToken sends devicetype 2.
         */
        @GET("xihttp_app.do")
        fun bindMessageToken(
            @Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
            @Query("devicetoken") token: String, @Query("userid") userId: String,
            @Query("md5") md5: String, @Query("devicetype") type: Int = 2,
            @Query("cmd") cmd: String = "APPMemberDeviceInfoAdd"
        ): Observable<Result>

        /**
         * Signed with memberNo and memberType only, the same way as fetchMemberInfo.
         */
        @GET("xihttp_app.do")
        fun fetchMessageList(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                             @Query("md5") md5: String,
                             @Query("cmd") cmd: String = "APPMemberMessageList"): Observable<MessageList>
    }
}
