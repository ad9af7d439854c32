/*
 * Serves the info list and single info details through one lazily created singleton. Its methods
 * forward to Retrofit GETs on xihttp_app.do, with cmd selecting the server command.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Info

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

class InfoApi private constructor() {

    companion object {
        val instance: InfoApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { InfoApi() }
    }

    private val internalImpl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun fetchInfoList(page: Int? = null): Observable<DataList<Info>> {
        // Page size is fixed at 20. The default null page is left out of the query by Retrofit.
        return internalImpl.fetchInfoList(20, page)
    }

    fun fetchInfoDetail(infoType: String, infoId: Int): Observable<Info> {
        // A detail lookup needs both the type string and the numeric id, and each is sent as its
        // own query value.
        return internalImpl.fetchInfoDetail(infoType, infoId)
    }

    private interface Impl {

        @GET("xihttp_app.do")
        fun fetchInfoList(@Query("pagesize") pageSize: Int?, @Query("ipage") page: Int?, @Query("cmd") cmd: String = "InfoList"): Observable<DataList<Info>>

        @GET("xihttp_app.do")
        fun fetchInfoDetail(@Query("infotype") infoType: String, @Query("infoid") infoId: Int, @Query("cmd") cmd: String = "InfoDetail"): Observable<Info>

    }

}
