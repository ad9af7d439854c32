/*
 * Asks the server for app version data through a single lazily built client, whose Impl sends a
 * GET to xihttp_app.do with cmd=APPMemberGetVersion.
 */
package com.elrivia.starry.common.data.source.remote

import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.RetrofitFactory
import com.elrivia.starry.common.data.UpdateResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The private constructor leaves instance, built once under a lock on first access, as the only
 * way to obtain this client.
 */
class UpdateApi private constructor() {

    companion object {
        val instance: UpdateApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            UpdateApi()
        }
    }

    private val internalImpl = RetrofitFactory.createService(Impl::class.java, Constant.BASE_DOMAIN)

    fun checkUpdate(): Observable<UpdateResult> {
        return internalImpl.checkUpdate()
    }
    
    private interface Impl {

        @GET("xihttp_app.do")
        fun checkUpdate(
            @Query("cmd") cmd: String = "APPMemberGetVersion"
        ): Observable<UpdateResult>
    }
}
