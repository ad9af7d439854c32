/*
 * Wraps the server's event endpoints behind one shared object. Callers take instance and call a
 * Kotlin method, which forwards to a Retrofit interface that issues a GET to xihttp_app.do on
 * Constant.BASE_DOMAIN. Every request carries a cmd query whose default picks the server command,
 * so list, detail and join differ only in cmd and their other query values. Results are returned
 * as RxJava Observables, and nothing here adds threading or caching.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Event
import com.elrivia.starry.common.data.Result

import io.github.zenbetro.extension.getMd5String
import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

class EventApi private constructor() {

    companion object {
        /**
         * The instance is built on first access under a lock, so concurrent first callers share
         * one instance and one Retrofit service.
         */
        val instance: EventApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventApi() }
    }

    private val internalImpl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun fetchEventList(page: Int?): Observable<DataList<Event>> {
        // Page size is fixed at 20. A null page is left out of the query by Retrofit, so the
        // request then carries no ipage value.
        return internalImpl.fetchEventList(20, page)
    }

    fun fetchEventDetail(eventId: Int): Observable<Event> {
        return internalImpl.fetchEventDetail(eventId)
    }

    /**
     * Only the first participant is required. The second and third default to null, and Retrofit
     * drops null query values, so a one-person signup sends no name2 through age3 keys.
     */
    fun joinEvent(memberNo: String,
                  memberType: Int,
                  eventId: Int,
                  phone: String,
                  address: String,
                  name1: String,
                  gender1: Int,
                  age1: Int,
                  name2: String? = null,
                  gender2: Int? = null,
                  age2: Int? = null,
                  name3: String? = null,
                  gender3: Int? = null,
                  age3: Int? = null): Observable<Result> {
        // The signature is the MD5 of memberNo, memberType and eventId joined with no separator,
        // followed by the shared key. For example, memberNo "A1", memberType 2 and eventId 15 give
        // hashed text that starts "A1215". Phone, address and participant fields are not covered
        // by it.
        val md5 = "$memberNo$memberType$eventId${Constant.MD5_KEY}".getMd5String()
        return internalImpl.joinEvent(memberNo, memberType, eventId, phone, address, name1, gender1, age1, name2, gender2, age2, name3, gender3, age3, md5)

    }

    /**
     * Retrofit implements this interface. Kotlin fills in each trailing cmd default at the call
     * site, which is why the wrapper methods above never pass cmd.
     */
    private interface Impl {

        @GET("xihttp_app.do")
        fun fetchEventList(@Query("pagesize") pageSize: Int?, @Query("ipage") page: Int?, @Query("cmd") cmd: String = "APPActivityList"): Observable<DataList<Event>>

        @GET("xihttp_app.do")
        fun fetchEventDetail(@Query("eventid") eventId: Int, @Query("cmd") cmd: String = "APPActivityView"): Observable<Event>

        @GET("xihttp_app.do")
        fun joinEvent(@Query("memberno") memberNo: String,
                      @Query("membertype") memberType: Int,
                      @Query("eventid") eventId: Int,
                      @Query("phone") phone: String,
                      @Query("address") address: String,
                      @Query("name1") name1: String,
                      @Query("gender1") gender1: Int,
                      @Query("age1") age1: Int,
                      @Query("name2") name2: String?,
                      @Query("gender2") gender2: Int?,
                      @Query("age2") age2: Int?,
                      @Query("name3") name3: String?,
                      @Query("gender3") gender3: Int?,
                      @Query("age3") age3: Int?,
                      @Query("md5") md5: String,
                      @Query("cmd") cmd: String = "APPActivityAction"): Observable<Result>

    }

}
