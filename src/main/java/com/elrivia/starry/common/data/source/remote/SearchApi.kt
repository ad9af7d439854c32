/*
 * Wraps a Retrofit service for the common search endpoint. fetchSearchResult hands paging, type
 * and keyword to the private Impl interface, whose GET to xihttp_app.do adds cmd=CommonSearch and
 * returns the parsed reply as an RxJava Observable of SearchResult.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.SearchResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

class SearchApi {

    companion object {
        val instance: SearchApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SearchApi()
        }
    }

    private val internalImpl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun fetchSearchResult(
        pageSize: Int? = 20,
        page: Int?,
        type: Int,
        keyword: String
    ): Observable<SearchResult> {
        return internalImpl.fetchSearchResult(pageSize, page, type, keyword)
    }
    
    private interface Impl {

        @GET("xihttp_app.do")
        fun fetchSearchResult(
            @Query("pagesize") pageSize: Int?,
            @Query("ipage") page: Int?,
            @Query("type") type: Int,
            @Query("keyword") keyword: String,
            @Query("cmd") cmd: String = "CommonSearch"
        ): Observable<SearchResult>
    }
}
