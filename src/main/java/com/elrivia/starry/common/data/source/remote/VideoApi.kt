/*
 * Fetches ads, a paged video list and one video's details from the same xihttp_app.do path, each
 * call told apart only by its cmd query value. VideoApi's public methods forward to the private
 * Retrofit Impl, built once against Constant.BASE_DOMAIN, and return cold RxJava Observables, so
 * no request is sent until a caller subscribes.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.Ad
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Video
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

class VideoApi private constructor() {

    companion object {
        val instance: VideoApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VideoApi()
        }
    }

    private val internalImpl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun fetchAdList(): Observable<DataList<Ad>> {
        return internalImpl.fetchAdList()
    }

    /**
     * With the defaults, pagesize=20 is sent and ipage is omitted, since Retrofit drops null query
     * values; passing null for pageSize omits it as well.
     */
    fun fetchVideoList(pageSize: Int? = 20, page: Int? = null): Observable<DataList<Video>> {
        return internalImpl.fetchVideoList(pageSize, page)
    }

    fun fetchVideoDetail(videoId: Int): Observable<Video> {
        return internalImpl.fetchVideoDetail(videoId)
    }
    
    private interface Impl {

        @GET("xihttp_app.do")
        fun fetchAdList(
            @Query("cmd") cmd: String = "APPMemberAdList"
        ): Observable<DataList<Ad>>

        @GET("xihttp_app.do")
        fun fetchVideoList(
            @Query("pagesize") pageSize: Int?,
            @Query("ipage") page: Int?,
            @Query("cmd") cmd: String = "APPVideoList"
        ): Observable<DataList<Video>>

        /**
         * videoId is a non-null Int, so every detail request carries a videoid parameter.
         */
        @GET("xihttp_app.do")
        fun fetchVideoDetail(
            @Query("videoid") videoId: Int,
            @Query("cmd") cmd: String = "APPVideoView"
        ): Observable<Video>
    }
}
