/*
 * Holds the signed-in member's identity and activation state as process-wide mutable fields, and
 * keeps them in step with local stores and the server. loadLocalAccount (from storage) or
 * storeAccount (after sign-in) sets memberNo and memberType, then calls fetchMemberInfo, which
 * queries MemberApi in the background and passes a successful reply to storeMemberInfo. Each
 * server reply and each logout sends a local SYNC_FINISH broadcast so listeners can refresh.
 * CommonHelper.sContext must be set before this object is first touched.
 */
package com.elrivia.starry.common.base

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

import com.elrivia.starry.common.data.Member
import com.elrivia.starry.common.data.MemberInfo
import com.elrivia.starry.common.data.source.local.AccountRepository
import com.elrivia.starry.common.data.source.local.MemberRepository
import com.elrivia.starry.common.data.source.local.PatientRepository
import com.elrivia.starry.common.data.source.local.PushRepository
import com.elrivia.starry.common.data.source.remote.MemberApi

object AccountManager {
    /**
     * memberNo and memberType act as a pair: fetchMemberInfo does nothing unless both are
     * non-null.
     */
    @JvmField
    var memberNo: String? = null
    @JvmField
    var memberType: Int? = null
    @JvmField
    var isPasswordValidate = true
    /**
     * Set true by loadLocalAccount before the server has confirmed, then overwritten by the
     * reply's status, and set false by logout or a non-1 result.
     */
    @JvmField
    var isAccountActivated: Boolean = false
    private val broadcastManager: LocalBroadcastManager
    init {
        // Runs on first access to AccountManager, so the context must already exist by then.
        broadcastManager = LocalBroadcastManager.getInstance(CommonHelper.sContext)
    }

    var memberInfo: MemberInfo? = null
        get() {
            // A null field is re-read from MemberRepository on each access, so after clearAccount
            // sets it to null the next read goes to storage, which clearAccount has also wiped.
            if (field == null) {
                field = MemberRepository(CommonHelper.sContext!!).parseModel("")
            }
            return field
        }

    fun loadLocalAccount() {
        CommonHelper.sContext
                ?.let {
                    val account = AccountRepository(it).parseModel("")
                    // With no stored account, every field is left as it was and no network call is
                    // made.
                    if (account == null) {
                        return
                    }
                    isAccountActivated = true
                    memberNo = account.memberNo
                    memberType = account.type
                    fetchMemberInfo()
                }
    }

    fun storeAccount(member: Member) {
        memberNo = member.memberNo
        memberType = member.type
        CommonHelper.sContext
                ?.let {
                    AccountRepository(it).storeModel(member)
                }
        // The fetch runs even when there is no context and nothing was stored.
        fetchMemberInfo()
    }

    /**
     * Wipes the account, member, patient and push stores and the cached memberInfo;
     * isAccountActivated is left as it is.
     */
    fun clearAccount() {
        memberNo = null
        memberType = null
        memberInfo = null
        CommonHelper.sContext
                ?.let {
                    AccountRepository(it).clearData()
                    MemberRepository(it).clearData()
                    PatientRepository(it).clearData()
                    PushRepository(it).clearData()
                }
    }

    fun logoutAccount() {
        isAccountActivated = false
        clearAccount()
        val intent = Intent(Constant.SYNC_FINISH)
        // Listeners get the same signal as after a sync, here after the data has been wiped.
        broadcastManager.sendBroadcast(intent)
    }

    fun fetchMemberInfo() {
        if (memberNo != null && memberType != null) {
            MemberApi
                    .instance
                    .fetchMemberInfo(memberNo!!, memberType!!)
                    .compose(SchedulerHelper.alwaysBackground())
                    .subscribe({
                        // Only result 1 counts as success; any other result marks the account
                        // inactive but leaves stored data in place.
                        if (it.result == 1) {
                            storeMemberInfo(it)
                        } else {
                            isAccountActivated = false
                        }
                        val intent = Intent(Constant.SYNC_FINISH)
                        broadcastManager.sendBroadcast(intent)
                    }, {
                        // Errors are only logged: no broadcast is sent and the flags stay
                        // unchanged.
                        it.printStackTrace()
                    })
        }
    }

    private fun storeMemberInfo(memberInfo: MemberInfo) {
        // A status other than 1 makes clearAccount wipe every store as well as the identity
        // fields.
        isAccountActivated = memberInfo.status == 1
        if (isAccountActivated) {
            this.memberInfo = memberInfo
            CommonHelper.sContext
                    ?.let {
                        // Patients are stored separately, replacing the earlier list; the member
                        // record keeps an empty list
                        val patients = memberInfo.patients
                        PatientRepository(it).refreshModelList(patients)
                        // This is the same object cached just above, so the cached memberInfo also
                        // ends up with an empty patient list.
                        memberInfo.patients = emptyList()
                        MemberRepository(it).storeModel(memberInfo)
                    }
        } else {
            clearAccount()
        }
    }
}
