/*
 * Signs the member up for an event: a phone, an address and one participant block
 * (EventParticipantLayout) per allowed entry, from one to three, since joinEvent takes at most
 * three participants. The first participant is always sent; a later one only when its name is
 * filled in. Every participant sent needs a name and an age. The reply's message is toasted and
 * the screen closes when the result is 1.
 */
package com.elrivia.starry.event.eventjoin

import android.os.Bundle
import android.text.InputType
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Result
import com.elrivia.starry.common.data.source.remote.EventApi
import com.elrivia.starry.widget.ProgressDialogFragment
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.activity_event_join.*

class EventJoinActivity : BaseActivity() {

    private val eventId by lazy { intent.getIntExtra(Constant.EVENT_ID_EXTRA, 0) }
    private val entryCount by lazy { intent.getIntExtra(Constant.EVENT_ENTRY_COUNT_EXTRA, 1).coerceIn(1, 3) }
    private val participants = ArrayList<EventParticipantLayout>()
    private lateinit var progressFragment: ProgressDialogFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_join)
        progressFragment = ProgressDialogFragment()
        setupView()
    }

    private fun setupView() {
        event_join_phone.textView.inputType = InputType.TYPE_CLASS_PHONE
        for (i in 1..entryCount) {
            val participant = EventParticipantLayout(this)
            participant.initView(getString(R.string.event_join_participant, i))
            event_join_participants.addView(participant)
            participants.add(participant)
        }
        event_join_btn.click { joinEvent() }
    }

    private fun joinEvent() {
        val memberNo = AccountManager.memberNo ?: return
        val memberType = AccountManager.memberType ?: return
        val phone = event_join_phone.text.toString()
        val address = event_join_address.text.toString()
        val joined = participants.filterIndexed { index, participant -> index == 0 || participant.name.isNotEmpty() }
        if (phone.isEmpty() || address.isEmpty() || joined.any { it.name.isEmpty() || it.age == null }) {
            toast(R.string.event_join_incomplete)
            return
        }
        val first = joined[0]
        val second = joined.getOrNull(1)
        val third = joined.getOrNull(2)

        progressFragment.show(this)
        EventApi.instance.joinEvent(memberNo, memberType, eventId, phone, address,
                first.name, first.gender, first.age!!,
                second?.name, second?.gender, second?.age,
                third?.name, third?.gender, third?.age)
                .compose(SchedulerHelper.switchToMain<Result>())
                .subscribe({
                    progressFragment.dismiss()
                    toast(it.message)
                    if (it.result == 1) {
                        finish()
                    }
                }, {
                    progressFragment.dismiss()
                    it.printStackTrace()
                })
    }
}
