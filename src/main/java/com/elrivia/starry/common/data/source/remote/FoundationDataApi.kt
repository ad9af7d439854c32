/*
 * Fetches three sets of reference data (foundation data, payment info and member type info)
 * through one lazily created singleton. Each call is forwarded to a Retrofit GET on xihttp_app.do.
 * None of the calls take arguments, and the endpoints differ only in the cmd query that each Impl
 * method's default supplies.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.Foundation
import com.elrivia.starry.common.data.MemberTypeList
import com.elrivia.starry.common.data.PaymentList

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

class FoundationDataApi private constructor() {

    companion object {
        /**
         * The instance is built once, on first use, under a lock. The private constructor makes
         * this the only way to get one.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FoundationDataApi() }
    }

    private val internalImpl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun fetchFoundationData(): Observable<Foundation> {
        return internalImpl.fetchFoundationData()
    }

    fun fetchPaymentData(): Observable<PaymentList> {
        return internalImpl.fetchPaymentData()
    }

    fun fetchMemberTypeData(): Observable<MemberTypeList> {
        return internalImpl.fetchMemberTypeData()
    }

    /**
     * Callers leave cmd at its default, because that value is what routes each request to its
     * server command.
     */
    private interface Impl {

        @GET("xihttp_app.do")
        fun fetchFoundationData(@Query("cmd") cmd: String = "FundationData"): Observable<Foundation>

        @GET("xihttp_app.do")
        fun fetchPaymentData(@Query("cmd") cmd: String = "APPMemberPayInfo"): Observable<PaymentList>

        @GET("xihttp_app.do")
        fun fetchMemberTypeData(@Query("cmd") cmd: String = "APPMemberApplyTypeInfo"): Observable<MemberTypeList>

    }

}
