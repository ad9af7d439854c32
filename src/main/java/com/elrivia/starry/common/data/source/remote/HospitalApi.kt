/*
 * Queries hospital data: a filtered, paged list, one hospital's details, and a reservation rule
 * for a given hospital and guide. A lazily created singleton forwards each call to a Retrofit GET
 * on xihttp_app.do, and the cmd default on each Impl method names the server command.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Hospital
import com.elrivia.starry.common.data.Result

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

class HospitalApi private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { HospitalApi() }
    }

    private val internalImpl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    /**
     * Every filter is optional, and Retrofit omits null query values, so only the filters that are
     * set reach the server. pageSize defaults to 20, but passing null drops pagesize from the
     * query as well.
     */
    fun fetchHospitalList(page: Int? = null,
                          pageSize: Int? = 20,
                          areaId: Int? = null,
                          levelId: Int? = null,
                          name: String? = null): Observable<DataList<Hospital>> {
        // Impl takes pageSize before page, the reverse of this method's parameter order, so the
        // arguments are swapped here.
        return internalImpl.fetchHospitalList(pageSize, page, areaId, levelId, name)
    }

    fun fetchHospitalDetail(id: Int): Observable<Hospital> {
        return internalImpl.fetchHospitalDetail(id)
    }

    fun fetchHospitalRule(hospitalId: Int, guideId: Int): Observable<Result> {
        return internalImpl.fetchHospitalRule(hospitalId, guideId)
    }

    interface Impl {

        /**
         * sr is sent as 1 on every list request made through the wrapper above.
         */
        @GET("xihttp_app.do")
        fun fetchHospitalList(@Query("pagesize") pageSize: Int?,
                              @Query("ipage") page: Int?,
                              @Query("areaid") areaId: Int?,
                              @Query("levelid") livelId: Int?,
                              @Query("hosname") name: String?,
                              @Query("sr") sr: Int? = 1,
                              @Query("cmd") cmd: String = "HospitalList"): Observable<DataList<Hospital>>

        @GET("xihttp_app.do")
        fun fetchHospitalDetail(@Query("hospitalid") id: Int, @Query("cmd") cmd: String = "HospitalDetail"): Observable<Hospital>

        /**
         * Returns a generic Result keyed by both hospitalid and guideid, not a Hospital.
         */
        @GET("xihttp_app.do")
        fun fetchHospitalRule(@Query("hospitalid") hospitalId: Int, @Query("guideid") guideId: Int, @Query("cmd") cmd: String = "HospitalReserInfo"): Observable<Result>
    }

}
