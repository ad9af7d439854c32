/*
 * Shows the members passed in by the launching intent, with a hint line above the list, and lets
 * the user pick one. The chosen member goes to AccountManager, control returns to
 * MobileLoginActivity, and this screen then finishes.
 */
package com.elrivia.starry.account.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Member
import com.elrivia.starry.widget.RecyclerViewListItemDivider

class MemberSelectActivity : BaseActivity() {

    /**
     * Both extras are read lazily, so the intent is only consulted when setupView first touches
     * them, which is after onCreate has started.
     */
    private val memberList by lazy { intent.getParcelableArrayListExtra<Member>(Constant.MEMBER_LIST_EXTRA) }
    private val memberSelectHint by lazy { intent.getStringExtra(Constant.MEMBER_SELECT_HINT_EXTRA) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_select)
        setupView()
    }

    private fun setupView() {
        findViewById<AppCompatTextView>(R.id.member_select_hint).text = memberSelectHint
        findViewById<RecyclerView>(R.id.member_select_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.member_select_list).addItemDecoration(RecyclerViewListItemDivider(this))
        findViewById<RecyclerView>(R.id.member_select_list).adapter = MemberSelectAdapter(this, memberList).apply {
            // The member is stored through AccountManager before the login screen is started.
            onItemClick {
                AccountManager.storeAccount(it)
                startActivity(Intent(this@MemberSelectActivity, MobileLoginActivity::class.java).apply {
                    // With these flags, if MobileLoginActivity is already in the task, the
                    // activities above it are cleared and that instance receives this intent
                    // instead of a new one being created.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra(Constant.NEED_FINISH,true)
                })
                finish()
            }
        }
    }
}
