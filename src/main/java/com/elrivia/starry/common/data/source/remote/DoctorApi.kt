/*
 * Wraps a Retrofit service for doctor lookups, clinic time slots, doctor comments and booking
 * creation, all sent as GET requests to the single path "xihttp_app.do", where the "cmd" query
 * value picks the operation. Callers reach it through the lazily built singleton, and each public
 * method forwards to the private Impl interface. Along the way it fixes or defaults page sizes
 * and, for the two write calls, computes an md5 signature before sending. Results come back as
 * RxJava Observables, so nothing is sent until the caller subscribes.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.ClinicResult
import com.elrivia.starry.common.data.ClinicTime
import com.elrivia.starry.common.data.Comment
import com.elrivia.starry.common.data.DataList
import com.elrivia.starry.common.data.Doctor
import com.elrivia.starry.common.data.Result

import io.github.zenbetro.extension.getMd5String
import io.reactivex.Observable

import kotlin.LazyThreadSafetyMode

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The private constructor leaves the companion's instance as the only way to get a DoctorApi.
 */
class DoctorApi private constructor() {
    companion object {
        /**
         * The first access builds the instance under a lock, which also creates the Retrofit
         * service held in internalImpl, so concurrent first callers share one service.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DoctorApi() }
    }

    private interface Impl {
        /**
         * sr defaults to 1 and cmd to "DoctorList", so the outer wrapper leaves both unset.
         */
        @GET("xihttp_app.do")
        fun fetchDoctorList(@Query("pagesize") pageSize: Int?,
                            @Query("ipage") page: Int?,
                            @Query("hospitalid") hospitalId: Int?,
                            @Query("firstsectionid") firstSectionId: Int?,
                            @Query("secondsectionid") secondSectionId: Int?,
                            @Query("technicalpost") technicalPost: Int?,
                            @Query("clinicdateid") clinicDateId: Int?,
                            @Query("docname") doctorName: String?,
                            @Query("hosname") hospitalName: String?,
                            @Query("musthaveno") haveNo: Int?,
                            @Query("recommend") recommend: Int?,
                            @Query("clinictypeid") clinicTypeId: Int?,
                            @Query("keyword") keyWord: String?,
                            @Query("sr") sr: Int? = 1,
                            @Query("cmd") cmd: String = "DoctorList"): Observable<DataList<Doctor>>

        /**
         * memberNo and memberType are nullable and are left out of the query when no member is
         * given.
         */
        @GET("xihttp_app.do")
        fun fetchDoctorDetail(@Query("doctorid") doctorId: Int,
                              @Query("memberno") memberNo: String?,
                              @Query("membertype") memberType: Int?,
                              @Query("sr") sr: Int? = 1,
                              @Query("cmd") cmd: String = "DoctorDetailApp"): Observable<Doctor>

        /**
         * Only cmd has a default, so the date string and the amvalue period are always sent.
         */
        @GET("xihttp_app.do")
        fun fetchDoctorClinicTime(@Query("doctorid") doctorId: Int,
                                  @Query("reserdate") date: String,
                                  @Query("amvalue") period: Int,
                                  @Query("cmd") cmd: String = "DoctorDetailTime"): Observable<ClinicTime>

        @GET("xihttp_app.do")
        fun fetchSameDoctors(@Query("doctorid") doctorId: Int,
                             @Query("cmd") cmd: String = "DoctorSame"): Observable<DataList<Doctor>>

        @GET("xihttp_app.do")
        fun fetchDiseaseDoctor(@Query("diseaseid") diseaseId: Int,
                               @Query("pagesize") pageSize: Int?,
                               @Query("ipage") page: Int?,
                               @Query("cmd") cmd: String = "DiseaseDoctor"): Observable<DataList<Doctor>>

        @GET("xihttp_app.do")
        fun fetchDoctorComments(@Query("doctorid") doctorId: Int,
                                @Query("pagesize") pageSize: Int?,
                                @Query("ipage") page: Int?,
                                @Query("cmd") cmd: String = "APPDoctorCommentList"): Observable<DataList<Comment>>

        /**
         * The comment text and disease travel in the query string of a GET. md5 is supplied by the
         * outer createDoctorComment.
         */
        @GET("xihttp_app.do")
        fun createDoctorComment(@Query("memberno") memberNo: String,
                                @Query("membertype") memberType: Int,
                                @Query("orderid") orderId: Long,
                                @Query("disease") disease: String,
                                @Query("grade") grade: Int,
                                @Query("comment") comment: String,
                                @Query("md5") md5: String,
                                @Query("cmd") cmd: String = "APPDoctorComment"): Observable<Result>

        /**
         * Nullable fields such as feetype, medicalcardno, timeid, issurgery and prereser are left
         * out when null. The rest are always sent.
         */
        @GET("xihttp_app.do")
        fun createDoctorClinic(@Query("memberno") memberNo: String,
                               @Query("membertype") memberType: Int,
                               @Query("doctorid") doctorId: Int,
                               @Query("ctid") clinicId: Int,
                               @Query("reserdate") date: String,
                               @Query("customername") customerName: String,
                               @Query("idcardno") customerCard: String,
                               @Query("idcardtype") customerCardType: Int,
                               @Query("returnvisittype") visitType: Int,
                               @Query("feetype") paymentType: Int?,
                               @Query("medicalcardno") medCard: String?,
                               @Query("gender") gender: Int,
                               @Query("birthday") birthday: String,
                               @Query("mobile") mobile: String,
                               @Query("timeid") clinicTime: Int?,
                               @Query("issurgery") surgeryType: Int?,
                               @Query("prereser") preClinic: Int?,
                               @Query("md5") md5: String,
                               @Query("cmd") cmd: String = "APPOrderCreate"): Observable<ClinicResult>
    }

    /**
     * Built once per instance from Constant.BASE_DOMAIN. All public methods share it.
     */
    private val internalImpl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    /**
     * All filters default to null and are therefore omitted. For example, fetchDoctorList(page =
     * 2, keyWord = "x") sends pagesize=20, ipage=2, keyword=x, sr=1 and cmd=DoctorList.
     */
    fun fetchDoctorList(page: Int? = null,
                        hospitalId: Int? = null,
                        firstSectionId: Int? = null,
                        secondSectionId: Int? = null,
                        technicalPost: Int? = null,
                        clinicDateId: Int? = null,
                        doctorName: String? = null,
                        hospitalName: String? = null,
                        haveNo: Int? = null,
                        recommend: Int? = null,
                        clinicTypeId: Int? = null,
                        keyWord: String? = null): Observable<DataList<Doctor>> {
        // The arguments are positional and must follow Impl's parameter order exactly. Swapping
        // two Int filters would compile but send values under the wrong keys. The page size is
        // fixed at 20 here.
        return internalImpl.fetchDoctorList(20, page, hospitalId, firstSectionId, secondSectionId,
                technicalPost, clinicDateId, doctorName, hospitalName, haveNo, recommend, clinicTypeId, keyWord)
    }

    /**
     * With no member given, the detail is requested with doctorid alone.
     */
    fun fetchDoctorDetail(doctorId: Int, memberNo: String? = null, memberType: Int? = null): Observable<Doctor> {
        return internalImpl.fetchDoctorDetail(doctorId, memberNo, memberType)
    }

    fun fetchDoctorClinicTime(doctorId: Int, date: String, period: Int): Observable<ClinicTime> {
        return internalImpl.fetchDoctorClinicTime(doctorId, date, period)
    }

    /**
     * The return type is inferred as Observable<DataList<Doctor>> from Impl.
     */
    fun fetchSameDoctors(doctorId: Int) = internalImpl.fetchSameDoctors(doctorId)

    /**
     * pageSize defaults to 20 but page has no default, so callers name page or pass both. Passing
     * null for pageSize drops the pagesize key.
     */
    fun fetchDiseaseDoctor(diseaseId: Int, pageSize: Int? = 20, page: Int?): Observable<DataList<Doctor>> {
        return internalImpl.fetchDiseaseDoctor(diseaseId, pageSize, page)
    }

    /**
     * Same paging rules as fetchDiseaseDoctor: default page size 20, and page is required but may
     * be null.
     */
    fun fetchDoctorComments(doctorId: Int, pageSize: Int? = 20, page: Int?): Observable<DataList<Comment>> {
        return internalImpl.fetchDoctorComments(doctorId, pageSize, page)
    }

    /**
     * The signed string joins memberNo, memberType, orderId, grade and Constant.MD5_KEY with no
     * separators. For example, memberNo "A1", memberType 2, orderId 30 and grade 5 give "A12305"
     * followed by the key. disease and comment are not part of it.
     */
    fun createDoctorComment(memberNo: String,
                            memberType: Int,
                            orderId: Long,
                            disease: String,
                            grade: Int,
                            comment: String): Observable<Result> {
        // Request signature expected by the server
        val md5 = "$memberNo$memberType$orderId$grade${Constant.MD5_KEY}".getMd5String()
        // md5 must be computed from the same values that are sent, or the server-side check cannot
        // match.
        return internalImpl.createDoctorComment(memberNo, memberType, orderId, disease, grade, comment, md5)
    }

    /**
     * The signature covers doctorId, clinicId, date and customerCard followed by Constant.MD5_KEY.
     * For example, doctorId 7, clinicId 12 and date "D" start the string as "712D", then the card
     * number, then the key.
     */
    fun createClinic(memberNo: String,
                     memberType: Int,
                     doctorId: Int,
                     clinicId: Int,
                     date: String,
                     customerName: String,
                     customerCard: String,
                     customerCardType: Int,
                     visitType: Int,
                     paymentType: Int?,
                     medCard: String?,
                     gender: Int,
                     birthday: String,
                     mobile: String,
                     clinicTime: Int?,
                     surgeryType: Int?,
                     preClinic: Int?
                     ): Observable<ClinicResult> {
        // Request signature expected by the server
        val md5 = "$doctorId$clinicId$date$customerCard${Constant.MD5_KEY}".getMd5String()
        // This forwards to Impl's createDoctorClinic, whose positional order must match.
        // customerName and customerCard are adjacent Strings, as are birthday and mobile, so a
        // swap would not be caught by the compiler.
        return internalImpl.createDoctorClinic(memberNo, memberType, doctorId, clinicId, date, customerName,
                customerCard, customerCardType, visitType, paymentType, medCard, gender, birthday, mobile,
                clinicTime, surgeryType, preClinic, md5)
    }
}
