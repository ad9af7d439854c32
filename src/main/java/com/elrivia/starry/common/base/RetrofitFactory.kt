/*
 * Creates Retrofit service proxies that share one lazily built OkHttpClient, so the status
 * interceptor runs on every call of every service made here. Gson converts the bodies and RxJava2
 * adapts the calls.
 */
package com.elrivia.starry.common.base

import com.elrivia.starry.common.data.MemberInvalidException
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services. Every JSON reply may carry "isvalidpassword" and "memberstatus"
 * (see MemberStatus): the first sets AccountManager.isPasswordValidate, and memberstatus 0 fails
 * the call with MemberInvalidException. A reply without them changes nothing.
 */
object RetrofitFactory {
    private val memberStatusInterceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        val json = try {
            // peekBody copies the body, up to the given byte limit, without consuming it, so the
            // Gson converter can still read the original. Long.MAX_VALUE buffers the whole body.
            JsonParser().parse(response.peekBody(Long.MAX_VALUE).string())
        } catch (e: JsonParseException) {
            // A body that is not JSON, or is malformed JSON, gives null here and passes through
            // unchanged.
            null
        }
        if (json != null && json.isJsonObject) {
            val status = json.asJsonObject
            status.get("isvalidpassword")?.let { AccountManager.isPasswordValidate = it.asInt != 0 }
            if (status.get("memberstatus")?.asInt == 0) {
                // The caller never receives this response, so it is closed here before the throw.
                response.close()
                throw MemberInvalidException()
            }
        }
        response
    }

    private val client by lazy { OkHttpClient.Builder().addInterceptor(memberStatusInterceptor).build() }

    fun <T> createService(service: Class<T>, baseUrl: String): T = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)
}
