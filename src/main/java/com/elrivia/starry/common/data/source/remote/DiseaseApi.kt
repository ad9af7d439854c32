/*
 * Wraps a Retrofit service for disease lookups on one GET endpoint, with the cmd query choosing
 * between a detail request and a paged list. Callers use the lazily built singleton, whose methods
 * fix the cmd string and page size and return RxJava Observables. No md5 query is sent.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Disease
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

class DiseaseApi {
    companion object {
        val instance: DiseaseApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DiseaseApi() }
    }

    private interface Impl {
        @GET("xihttp_app.do")
        fun fetchDiseaseDetail(
            @Query("diseaseid") diseaseId: Int,
            @Query("cmd") cmd: String
        ): Observable<Disease>

        @GET("xihttp_app.do")
        fun fetchDiseaseList(
                @Query("pagesize") pageSize: Int?,
                @Query("ipage") page: Int?,
                @Query("secondpositionid") positionId: Int?,
                @Query("disname") name: String?,
                @Query("cmd") cmd: String
        ): Observable<DataList<Disease>>
    }

    private val internalImpl: Impl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun fetchDiseaseDetail(diseaseId: Int) = internalImpl.fetchDiseaseDetail(diseaseId,
        "DiseaseDetail")

    fun fetchDiseaseList(page: Int?, positionId: Int? = null, name: String? = null)
            : Observable<DataList<Disease>> {
        // Page size is fixed at 20. positionId and name default to null, and a null page,
        // positionId or name is left out of the query, so the request carries only the values
        // given.
        return internalImpl.fetchDiseaseList(20, page, positionId, name, "DiseaseList")
    }
}
