/*
 * Wraps a Retrofit service for consultation requests, each a GET to one endpoint whose cmd query
 * picks the operation. The lazily built singleton's public methods add the fixed cmd and, for
 * member-specific calls, an md5 query hashed from member number, member type and Constant.MD5_KEY.
 * They then delegate to the private interface and return RxJava Observables.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.Consult
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Result
import io.github.zenbetro.extension.getMd5String
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

class ConsultApi {
    companion object {
        /**
         * Built once on first access; SYNCHRONIZED locking makes concurrent first callers share
         * one instance and one Retrofit service.
         */
        val instance: ConsultApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ConsultApi() }
    }

    private interface Impl {
        @GET("xihttp_app.do")
        fun createConsult(
                @Query("memberno") memberNo: String,
                @Query("membertype") memberType: Int,
                @Query("title") title: String,
                @Query("gender") gender: Int,
                @Query("diseasedesc") desc: String,
                @Query("age") age: Int?,
                @Query("md5") md5: String,
                @Query("cmd") cmd: String
        ): Observable<Result>

        @GET("xihttp_app.do")
        fun fetchConsultList(
                @Query("ipage") page: Int,
                @Query("cmd") cmd: String
        ): Observable<DataList<Consult>>

        @GET("xihttp_app.do")
        fun fetchMineConsult(
                @Query("memberno") memberNo: String,
                @Query("membertype") memberType: Int,
                @Query("ipage") page: Int?,
                @Query("pagesize") pageSize: Int?,
                @Query("md5") md5: String,
                @Query("cmd") cmd: String
        ): Observable<DataList<Consult>>
    }

    private val internalImpl: Impl = RetrofitFactory.createService(Impl::class.java,
            Constant.BASE_DOMAIN)

    fun fetchConsultList(page: Int) = internalImpl.fetchConsultList(page,
            "APPMemberAllConsultList")

    fun fetchMineConsult(memberNo: String, memberType: Int, page: Int, pageSize: Int? = 10):
            Observable<DataList<Consult>> {
        // For example, memberNo "A1" with memberType 2 hashes "A12" followed by the key. pageSize
        // defaults to 10, and an explicit null drops it from the query, since Retrofit omits null
        // @Query values.
        return internalImpl.fetchMineConsult(memberNo, memberType, page, pageSize,
                (memberNo + memberType + Constant.MD5_KEY).getMd5String(),
                "APPMemberConsultList")
    }

    fun createConsult(memberNo: String, memberType: Int, title: String, gender: Int, desc: String,
                      age: Int?):
            Observable<Result> {
        // Uses the same hash rule as fetchMineConsult: title, gender and desc are not hashed, and
        // a null age is left out of the query.
        return internalImpl.createConsult(memberNo, memberType, title, gender, desc, age,
                (memberNo + memberType + Constant.MD5_KEY).getMd5String(), "APPMemberConsult")
    }
}
