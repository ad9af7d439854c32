/*
 * Shows one event's details and lets the user start joining it. The event comes either from a
 * parcelable extra or, when the activity is opened by a view link, from a network fetch by id.
 * `setupView` fills the screen from `event` and runs again once a fetch delivers.
 */
package com.elrivia.starry.event.eventdetail

import android.content.Intent
import android.os.Bundle
import com.elrivia.starry.ActivityManager
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Event
import com.elrivia.starry.common.data.source.remote.EventApi
import com.elrivia.starry.event.eventjoin.EventJoinActivity
import com.zzhoujay.richtext.RichText
import io.github.zenbetro.extension.click
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.activity_event_detail.*

class EventDetailActivity : BaseActivity() {

    // Stays null until an extra or a fetch supplies it; `setupView` does nothing while it is null.
    private var event: Event? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_detail)
        // Passes the launch intent through the same parsing path as later intents, which also
        // fills the views. The layout is already set, so the views exist.
        onNewIntent(intent)
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val action = intent?.action
        val data = intent?.dataString
        // A link such as ".../events/42" yields id 42. A non-numeric last segment gives null, so
        // no fetch happens and `event` is left unchanged.
        if (Intent.ACTION_VIEW == action && data != null) {
            // Opened from a link: the event id is the last path segment
            val id = data.substringAfterLast("/").toIntOrNull()
            id?.let { fetchEventDetail(id) }
        } else {
            // Overwrites `event` even when the extra is absent, setting it to null, and refills
            // the views for a new event.
            event = intent?.getParcelableExtra(Constant.EVENT_EXTRA)
            setupView()
        }
    }

    private fun fetchEventDetail(id: Int) {
        EventApi.instance.fetchEventDetail(id)
                .compose(SchedulerHelper.switchToMain())
                .subscribe({
                    // `switchToMain` means this callback runs on the main thread, where views may
                    // be touched. On error the stack trace is printed and the user is told the
                    // load failed.
                    event = it
                    setupView()
                }, { it.printStackTrace(); toast("加载失败，请重试") })

    }

    private fun setupView() {
        event?.let { event ->
            detail_title.text = event.title
            registration_time.text = getString(R.string.event_registration_time)
            RichText.fromHtml(event.content).urlClick { ActivityManager.openUrl(it);true }.into(detail_content)
            detail_time.text = CommonHelper.formatDurationString(event.beginTime, event.endTime)
            detail_join.setText(R.string.event_detail_join)
            // Any status other than this exact string enables the join button.
            if (event.status != "报名结束") {
                detail_join.isEnabled = true
                detail_join.click {
                    // Users whose account is not activated go to mobile login instead of the join
                    // screen.
                    if (AccountManager.isAccountActivated) {
                        startActivity(Intent(this, EventJoinActivity::class.java).run {
                            putExtra(Constant.EVENT_ID_EXTRA, event.id)
                            putExtra(Constant.EVENT_ENTRY_COUNT_EXTRA, event.entryCount)
                        })
                    } else {
                        startActivity(Intent(this, MobileLoginActivity::class.java))
                    }
                }
            } else {
                detail_join.isEnabled = false
            }
        }
    }


}
