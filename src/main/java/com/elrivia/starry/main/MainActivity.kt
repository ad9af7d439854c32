/*
 * Hosts the four main tabs in a view pager and handles app-wide events for that screen. onCreate
 * registers a local receiver for password invalidation, triggers an update check, and wires up the
 * pager, tab strip and status bar. onDestroy unregisters the receiver. The back button first
 * returns to the home tab, then needs a second press within two seconds to leave.
 */
package com.elrivia.starry.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import com.elrivia.starry.ActivityManager
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.statusbar.StatusBarCompat
import com.elrivia.starry.doctor.doctorlist.DoctorListPresenter
import com.elrivia.starry.main.book.HospitalListFragment
import com.elrivia.starry.main.book.HospitalListPresenter
import com.elrivia.starry.main.doctor.MainDoctorFragment
import com.elrivia.starry.main.home.HomeFragment
import com.elrivia.starry.main.home.HomePresenter
import com.elrivia.starry.main.mine.MineFragment
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.activity_home.*

class MainActivity : BaseActivity() {
    private var exitTime: Long = 0
    // Obtained with CommonHelper's shared context; the receiver registered on it in onCreate is
    // removed in onDestroy.
    private val broadcastManager = LocalBroadcastManager.getInstance(CommonHelper.sContext)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithoutToolbar(R.layout.activity_home)
        val intentFilter = IntentFilter().apply {
            addAction(Constant.PASSWORD_INVALIDATE)
        }
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter)
        ActivityManager.checkUpdate()
        setupView()
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                // The reset dialog is built on this activity rather than on the context the
                // broadcast delivers.
                Constant.PASSWORD_INVALIDATE -> ActivityManager.createPasswordResetDialog(this@MainActivity)
            }
        }
    }

    private fun setupView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDark))
        val titleList = resources.getStringArray(R.array.main_tab_title)
        home_viewpager.adapter = ContentAdapter(supportFragmentManager, fragments, titleList)
        // With four pages, a limit of 4 keeps every other page's fragment attached whichever tab
        // is shown.
        home_viewpager.offscreenPageLimit = 4
        home_tab.setTabIcons(tabIconList)
        home_tab.setViewPager(home_viewpager)
        home_tab.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Index 3 is the mine fragment, last in the list, which gets a translucent status
                // bar. Every other tab restores the primary dark colour that setupView first
                // applied.
                if (position == 3){
                    StatusBarCompat.translucentStatusBar(this@MainActivity)
                }else{
                    StatusBarCompat.setStatusBarColor(this@MainActivity, ContextCompat.getColor(this@MainActivity, R.color.colorPrimaryDark))
                }
            }
        })
    }

    // Ordered to match the fragments list, so each icon lines up with its page by index.
    private val tabIconList = listOf(
            R.drawable.tab_home,
            R.drawable.tab_hospital,
            R.drawable.tab_doctor,
            R.drawable.tab_mine
    )
    // Built lazily on first access in setupView. Every fragment except the mine page gets a
    // presenter bound here (restored fragments get theirs in onAttachFragment), and the doctor
    // page is flagged with DOCTOR_FILTER_EXTRA set to true.
    private val fragments: List<Fragment> by lazy {
        val homeFragment = HomeFragment()
        homeFragment.bindPresenter(HomePresenter(homeFragment))

        val hospitalListFragment = HospitalListFragment()
        hospitalListFragment.bindPresenter(HospitalListPresenter(hospitalListFragment))

        val doctorFragment = MainDoctorFragment()
        doctorFragment.arguments = Bundle().apply { putBoolean(Constant.DOCTOR_FILTER_EXTRA, true) }
        doctorFragment.bindPresenter(DoctorListPresenter(doctorFragment))

        val mineFragment = MineFragment()
        listOf(homeFragment, hospitalListFragment, doctorFragment, mineFragment)
    }

    // Fragments the system restores (after a recreation or process death) are not the ones built
    // in fragments, so the restored ones get their presenters here.
    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is HomeFragment -> if (fragment.presenter == null) fragment.bindPresenter(HomePresenter(fragment))
            is HospitalListFragment -> if (fragment.presenter == null) fragment.bindPresenter(HospitalListPresenter(fragment))
            is MainDoctorFragment -> if (fragment.presenter == null) fragment.bindPresenter(DoctorListPresenter(fragment))
        }
    }

    fun navToFragment(index: Int) {
        // Jumps to the page without the scroll animation.
        home_viewpager.setCurrentItem(index, false)
    }

    override fun onBackPressed() {
        when {
            home_viewpager.currentItem != 0 -> navToFragment(0)
            // exitTime starts at 0, so the first press on the home tab always shows the tip. A
            // second press within 2000 ms of it falls through to the default back behaviour.
            System.currentTimeMillis() - exitTime > 2000 -> {
                toast(R.string.app_exit_tip)
                exitTime = System.currentTimeMillis()
            }
            else -> super.onBackPressed()
        }
    }
}
