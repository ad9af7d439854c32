/*
 * Wraps the magazine endpoints of a remote HTTP service as RxJava Observables through a Retrofit
 * interface built once per MagazineApi instance. Every call goes to the same path, and the
 * operation is chosen by the cmd query value. The public methods fix the page size or compute the
 * md5 signature before delegating to the private interface.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Magazine
import com.elrivia.starry.common.data.MagazineResult

import io.github.zenbetro.extension.getMd5String
import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The constructor is private, so the lazily created, synchronized instance is the only MagazineApi
 * and its Retrofit service is built once.
 */
class MagazineApi private constructor() {
    companion object {
        val instance: MagazineApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MagazineApi()
        }
    }

    /**
     * Callers leave cmd at its default; passing another value would route the request to a
     * different operation.
     */
    private interface Impl {
        @GET("xihttp_app.do")
        fun fetchMagazineList(
            @Query("pagesize") pageSize: Int?,
            @Query("ipage") page: Int?,
            @Query("cmd") cmd: String = "APPMagazineList"
        ): Observable<DataList<Magazine>>

        @GET("xihttp_app.do")
        fun fetchMagazineDetail(
            @Query("memberno") memberNo: String,
            @Query("membertype") memberType: Int,
            @Query("magazineid") magazineId: Int,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMagazineView"
        ): Observable<Magazine>

        @GET("xihttp_app.do")
        fun askMagazine(
            @Query("memberno") memberNo: String,
            @Query("membertype") memberType: Int,
            @Query("eventid") eventId: Int,
            @Query("phone") phone: String,
            @Query("zipcode") zipCode: String?,
            @Query("memo") memo: String?,
            @Query("address") address: String,
            @Query("name") name: String?,
            @Query("md5") md5: String,
            @Query("cmd") cmd: String = "APPMagazineAction"
        ): Observable<MagazineResult>
    }

    private val internalImpl =
        RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    /**
     * Page size is fixed at 20; a null page makes Retrofit omit the ipage parameter.
     */
    fun fetchMagazineList(page: Int?): Observable<DataList<Magazine>> {
        return internalImpl.fetchMagazineList(pageSize = 20, page = page)
    }

    // md5 signs the request: member, type and id followed by the shared key
    fun fetchMagazineDetail(memberNo: String, memberType: Int, magazineId: Int) =
        internalImpl.fetchMagazineDetail(
            memberNo = memberNo, memberType = memberType, magazineId = magazineId,
            md5 = "$memberNo$memberType$magazineId${Constant.MD5_KEY}".getMd5String()
        )

    /**
     * The signature covers only memberNo, memberType and eventId plus the key. Null optional
     * fields are dropped from the query. Arguments are positional, so their order must match
     * Impl.askMagazine.
     */
    fun askMagazine(
        memberNo: String, memberType: Int, eventId: Int, phone: String, zipCode: String? = null,
        memo: String? = null, address: String, name: String? = null
    ) =
        internalImpl.askMagazine(
            memberNo, memberType, eventId, phone, zipCode, memo, address, name,
            "$memberNo$memberType$eventId${Constant.MD5_KEY}".getMd5String()
        )
}
