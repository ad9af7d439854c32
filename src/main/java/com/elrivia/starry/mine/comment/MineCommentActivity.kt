/*
 * Shows the user's orders in two tabs, each an OrderListFragment with comments shown and its own
 * OrderListPresenter filtered by order status. The fragments and tab titles are built lazily on
 * first use in setupView, paired by index in a ContentAdapter, and the tab strip is then linked to
 * the pager.
 */
package com.elrivia.starry.mine.comment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.main.ContentAdapter
import com.elrivia.starry.mine.order.OrderListFragment
import com.elrivia.starry.mine.order.OrderListPresenter
import kotlinx.android.synthetic.main.activity_mine_comment.*

class MineCommentActivity : BaseActivity() {
    private val titleList by lazy { resources.getStringArray(R.array.mine_comment_tab_title) }
    // Both fragments receive the same bundle, so SHOW_COMMENT_EXTRA is true for each. The status 2
    // list comes first in the list, so it fills the first tab and takes the first title.
    private val fragments by lazy {
        val bundle = Bundle()
        bundle.putBoolean(Constant.SHOW_COMMENT_EXTRA, true)
        // After recreation the pager gets back the fragments the FragmentManager restored (first
        // tab first), so those are the ones that need the presenters.
        val restored = supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
        // Order status 1: commented
        val commentedFragment = (restored.getOrNull(1) ?: OrderListFragment()).apply {
            arguments = bundle
            bindPresenter(OrderListPresenter(this, 1))
        }
        // Order status 2: not yet commented
        val uncommentedFragment = (restored.getOrNull(0) ?: OrderListFragment()).apply {
            arguments = bundle
            bindPresenter(OrderListPresenter(this, 2))
        }
        listOf(uncommentedFragment, commentedFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_comment)
        setupView()
    }

    private fun setupView() {
        val adapter = ContentAdapter(supportFragmentManager, fragments, titleList)
        comment_viewpager.adapter = adapter
        val tabColor = ContextCompat.getColor(this, R.color.dr_black)
        // Normal and selected colours are identical, so the selected tab is not marked by its text
        // colour.
        comment_tabs.setTabTextColors(tabColor, tabColor)
        // The pager already has its adapter here, so the tab strip can build one tab per page.
        comment_tabs.setupWithViewPager(comment_viewpager)
    }
}
