/*
 * Wraps member-account requests to the remote server. Each public method builds an MD5 signature
 * from a few of its arguments plus a shared key, then forwards all arguments to the matching
 * method of a private Retrofit interface. Every interface method issues a GET to the same endpoint
 * and differs only in its query parameters. A defaulted cmd value names the server operation.
 * Nothing here subscribes to the returned Observables, so callers decide when and on which
 * scheduler the requests run.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.ClinicDefaultResult
import com.elrivia.starry.common.data.Comment
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Fav
import com.elrivia.starry.common.data.MemberInfo
import com.elrivia.starry.common.data.OrderList
import com.elrivia.starry.common.data.Result

import io.github.zenbetro.extension.md5String
import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

class MemberApi private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy initialisation means the first thread to read instance builds the
         * object, and concurrent readers wait for that same object instead of creating a second
         * one.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MemberApi() }
    }

    /**
     * Built when the singleton is constructed, so the first read of instance also pays for
     * creating the service against BASE_DOMAIN.
     */
    private val internalImpl: Impl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun fetchMemberInfo(memberNo: String, memberType: Int): Observable<MemberInfo> {
        // The signature text is memberNo, then memberType, then the key, joined with no separator
        // and hashed. For memberNo "M100" and memberType 2, the hashed text is "M1002" followed by
        // the key. The raw values are sent beside md5.
        val md5 = "$memberNo$memberType${Constant.MD5_KEY}".md5String
        return internalImpl.fetchMemberInfo(memberNo, memberType, md5)
    }

    fun fetchMemberOrders(memberNo: String, memberType: Int, isComment: Int?,
                          pageSize: Int? = 20, page: Int?): Observable<OrderList> {
        val md5 = "$memberNo$memberType${Constant.MD5_KEY}".md5String
        return internalImpl.fetchMemberOrders(memberNo, memberType, isComment, pageSize, page, md5)
    }

    fun fetchFavInfo(memberNo: String, memberType: Int, pageSize: Int? = 20,
                     page: Int?): Observable<DataList<Fav>> {
        // Paging arguments are not part of the signature, so changing pageSize or page leaves md5
        // unchanged.
        val md5 = "$memberNo$memberType${Constant.MD5_KEY}".md5String
        return internalImpl.fetchMemberFav(memberNo, memberType, pageSize, page, md5)
    }

    fun deleteFav(memberNo: String, memberType: Int, favId: Int): Observable<Result> {
        // favId is appended after memberType, so the signed value must be the same favorid sent in
        // the query.
        val md5 = "$memberNo$memberType$favId${Constant.MD5_KEY}".md5String
        return internalImpl.deleteMemberFav(memberNo, memberType, favId, md5)
    }

    fun addMemberPatient(memberNo: String, memberType: Int, cardType: Int, cardNo: String,
                         patientName: String, mobile: String, gender: Int,
                         birthday: String): Observable<Result> {
        // Only memberNo, memberType and cardNo are signed. Name, mobile, gender and birthday are
        // sent unsigned.
        val md5 = "$memberNo$memberType$cardNo${Constant.MD5_KEY}".md5String
        return internalImpl.addMemberPatient(memberNo, memberType, cardType, cardNo, patientName,
                mobile, gender, birthday, md5)
    }

    fun modifyMemberPatient(
            memberNo: String, memberType: Int, patientId: Int,
            cardType: Int, cardNo: String, oldCardNo: String,
            patientName: String, mobile: String, gender: Int,
            birthday: String
    ): Observable<Result> {
        // Signs the new cardNo, not oldCardNo or patientId, in the same order as addMemberPatient.
        val md5 = "$memberNo$memberType$cardNo${Constant.MD5_KEY}".md5String
        return internalImpl.modifyMemberPatient(memberNo, memberType, patientId, cardType, cardNo,
                oldCardNo, patientName, mobile, gender, birthday, md5)
    }

    fun addMemberFav(memberNo: String, memberType: Int, doctorId: Int): Observable<Result> {
        val md5 = "$memberNo$memberType$doctorId${Constant.MD5_KEY}".md5String
        return internalImpl.addMemberFav(memberNo, memberType, doctorId, md5)
    }

    fun cancelClinicOrder(memberNo: String, memberType: Int, orderId: Long): Observable<Result> {
        // Unlike the other member calls, memberType is left out of the signed text and memberNo is
        // followed directly by orderId. For example, "M100" and 55 give "M10055" before the key.
        val md5 = "$memberNo$orderId${Constant.MD5_KEY}".md5String
        return internalImpl.cancelClinicOrder(memberNo, memberType, orderId, md5)
    }

    fun fetchCommentByOrder(memberNo: String, memberType: Int, orderId: Long): Observable<DataList<Comment>> {
        val md5 = "$memberNo$memberType${Constant.MD5_KEY}".md5String
        // pageSize and page are passed as null, so the query carries no paging parameters.
        return internalImpl.fetchCommentByOrder(memberNo, memberType, orderId, null, null, md5)
    }

    fun fetchClinicDefault(cardType: Int, cardNo: String, hospitalId: Int): Observable<ClinicDefaultResult> {
        // Takes no member identity. The signature covers cardNo and hospitalId only, while
        // cardType is sent unsigned.
        val md5 = "$cardNo$hospitalId${Constant.MD5_KEY}".md5String
        return internalImpl.fetchClinicDefault(cardType, cardNo, hospitalId, md5)
    }

    /**
     * Each method becomes a GET on xihttp_app.do. Kotlin fills the cmd default at the call site
     * before the Retrofit proxy sees the call, so the public wrappers never pass cmd yet it is
     * always sent.
     */
    private interface Impl {

        @GET("xihttp_app.do")
        fun fetchMemberInfo(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                            @Query("md5") md5: String,
                            @Query("cmd") cmd: String = "APPMemberInfo"): Observable<MemberInfo>

        /**
         * iscomment, pagesize and ipage are nullable and are dropped from the URL when null.
         */
        @GET("xihttp_app.do")
        fun fetchMemberOrders(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                              @Query("iscomment") isComment: Int?,
                              @Query("pagesize") pageSize: Int?, @Query("ipage") page: Int?,
                              @Query("md5") md5: String,
                              @Query("cmd") cmd: String = "APPMemberOrderList"): Observable<OrderList>

        @GET("xihttp_app.do")
        fun fetchMemberFav(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                           @Query("pagesize") pageSize: Int?, @Query("ipage") page: Int?,
                           @Query("md5") md5: String,
                           @Query("cmd") cmd: String = "APPMemberDocFavorList"): Observable<DataList<Fav>>

        @GET("xihttp_app.do")
        fun deleteMemberFav(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                            @Query("favorid") favId: Int, @Query("md5") md5: String,
                            @Query("cmd") cmd: String = "APPDocFavorCancel"): Observable<Result>

        @GET("xihttp_app.do")
        fun addMemberPatient(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                             @Query("idcardtype") cardType: Int,
                             @Query("idcardno") cardNo: String,
                             @Query("customername") patientName: String,
                             @Query("mobile") mobile: String, @Query("gender") gender: Int,
                             @Query("birthdate") birthday: String,
                             @Query("md5") md5: String,
                             @Query("cmd") cmd: String = "APPMemberIdcardAdd"): Observable<Result>


        /**
         * Sends idcardid together with both idcardno and oldidcardno, so the server gets the
         * replacement number and the previous one.
         */
        @GET("xihttp_app.do")
        fun modifyMemberPatient(
            @Query("memberno") memberNo: String, @Query("membertype") memberType: Int, @Query("idcardid")
            patientId: Int,
            @Query("idcardtype") cardType: Int, @Query("idcardno") cardNo: String,
            @Query("oldidcardno") oldCardNo: String,
            @Query("customername") patientName: String, @Query("mobile") mobile: String,
            @Query("gender") gender: Int, @Query("birthdate") birthday: String,
            @Query("md5") md5: String, @Query("cmd") cmd: String = "APPMemberIdcardUpdate"
        ): Observable<Result>

        @GET("xihttp_app.do")
        fun addMemberFav(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                         @Query("docid") doctorId: Int, @Query("md5") md5: String,
                         @Query("cmd") cmd: String = "APPDocFavor"): Observable<Result>

        @GET("xihttp_app.do")
        fun cancelClinicOrder(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                              @Query("orderid") orderId: Long, @Query("md5") md5: String,
                              @Query("cmd") cmd: String = "APPMemberOrderCancel"): Observable<Result>

        @GET("xihttp_app.do")
        fun fetchCommentByOrder(@Query("memberno") memberNo: String, @Query("membertype") memberType: Int,
                                @Query("orderid") orderId: Long, @Query("pagesize") pageSize: Int?,
                                @Query("ipage") page: Int?, @Query("md5") md5: String,
                                @Query("cmd") cmd: String = "APPMemberDoctorCommentForOrder"): Observable<DataList<Comment>>

        /**
         * The only request here without memberno or membertype.
         */
        @GET("xihttp_app.do")
        fun fetchClinicDefault(@Query("idcardtype") cardType: Int, @Query("idcardno") cardNo: String,
                               @Query("hosid") hospitalId: Int, @Query("md5") md5: String,
                               @Query("cmd") cmd: String = "APPMemberMedicalcardnoInfo"): Observable<ClinicDefaultResult>
    }
}
