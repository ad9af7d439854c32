/*
 * Drives the home screen: it inflates the layout, wires the tiles and toolbar buttons to a host
 * tab, an activity, a URL or a dialog, and renders what the presenter sends back. The presenter
 * arrives through bindPresenter and is asked to fetch again on pull-to-refresh. It answers through
 * setLoadingIndicator, showAds, showVideos and showEmpty. The banner adapter is created once and
 * kept when the view is rebuilt, while mainActivity is set again each time the view is created.
 */
package com.elrivia.starry.main.home

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.elrivia.starry.ActivityManager
import com.elrivia.starry.BaseFragment
import com.elrivia.starry.R
import com.elrivia.starry.account.login.MobileLoginActivity
import com.elrivia.starry.account.signup.AccountSignupStep1Activity
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.CommonHelper
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Ad
import com.elrivia.starry.common.data.Video
import com.elrivia.starry.common.data.source.local.InquiryUrlRepository
import com.elrivia.starry.consult.consultlist.ConsultListActivity
import com.elrivia.starry.disease.diseasefilter.DiseaseFilterActivity
import com.elrivia.starry.event.eventlist.EventListActivity
import com.elrivia.starry.info.infolist.InfoListActivity
import com.elrivia.starry.magazine.magazinelist.MagazineListActivity
import com.elrivia.starry.main.MainActivity
import com.elrivia.starry.search.search.SearchActivity
import com.elrivia.starry.video.videodetail.VideoDetailActivity
import com.elrivia.starry.video.videolist.VideoListActivity
import com.google.zxing.integration.android.IntentIntegrator

import io.github.zenbetro.extension.bindViewAndActivity
import io.github.zenbetro.extension.click

import kotlinx.android.synthetic.main.fragment_home.*

/**
 * Main Home Page
 *
 * Title bar
 * banner
 * - remote ad
 * - generic videos
 * core data entries
 * doctor user login
 * navigate to generic videos
 *
 */
class HomeFragment: BaseFragment<HomeContract.Presenter>(), HomeContract.View{

	override var presenter: HomeContract.Presenter? = null

	// Kept across view rebuilds so setupView reuses the same adapter instead of making a new one.
	private var bannerAdapter: BannerAdapter? = null

	// Null when the host is not a MainActivity, so the tab-switching clicks below then do nothing.
	private var mainActivity: MainActivity? = null

	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.fragment_home, container, false)
	}

	override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		mainActivity = activity as? MainActivity
		setupView()

		home_book_block.click {
			mainActivity?.navToFragment(2)
		}

		bindViewAndActivity(home_toolbar_search, SearchActivity::class.java)
		bindViewAndActivity(home_disease_block, DiseaseFilterActivity::class.java)
		bindViewAndActivity(home_notice_block, InfoListActivity::class.java)
		bindViewAndActivity(home_video_more, VideoListActivity::class.java)
		bindViewAndActivity(home_join_member, MobileLoginActivity::class.java)
		bindViewAndActivity(home_event_block, EventListActivity::class.java)
		bindViewAndActivity(home_magazine_block, MagazineListActivity::class.java)
		bindViewAndActivity(home_consult_block, ConsultListActivity::class.java)

		home_join_member.click {
			navigateToAccountView()
		}

		home_clinic_block.click {
			mainActivity?.navToFragment(2)
		}

		home_member_block.click {
			navigateToAccountView()
		}

		home_toolbar_notice.click {
			val intent = Intent(activity, MobileLoginActivity::class.java)
			startActivity(intent)
		}
		home_inquiry_block.click {
			// The query separator depends on the stored URL: one without '?' gets
			// "?devicetype=2&devicetoken=…&userid=…", while one already carrying "?p=1" gets the
			// same pairs joined with '&'. A null or empty URL opens nothing.
			val inquiryUrl = InquiryUrlRepository(activity).parseModel("")
			if (!inquiryUrl.isNullOrEmpty()){
				if(inquiryUrl.contains("?")){
					ActivityManager.openUrl(inquiryUrl + "&devicetype=2&devicetoken="+ CommonHelper.getPushChannelId() +"&userid="+CommonHelper.getPushUserId())

				}else{
					ActivityManager.openUrl(inquiryUrl + "?devicetype=2&devicetoken="+ CommonHelper.getPushChannelId() +"&userid="+CommonHelper.getPushUserId())
				}

			}
		}
		home_phone_block.click {

			// Not cancelable, so the dialog closes only through its positive button.
			AlertDialog.Builder(activity)
					.setTitle(R.string.dialog_title)
					.setMessage("请拨打021114")
					.setPositiveButton(R.string.dr_determine, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
					.setCancelable(false)
					.create()
					.show()


		}

	}

	override fun bindPresenter(presenter: HomeContract.Presenter) {
		this.presenter = presenter
	}

	/**
	 * Setup view components.
	 */
	fun setupView() {

		// Pull-to-refresh reruns the presenter's fetch; nothing happens if no presenter has been
		// bound yet.
		home_swipe_layout.setOnRefreshListener {
			presenter?.fetchData()
		}

		// Creates the adapter only on the first call and reuses it after that.
		bannerAdapter = bannerAdapter ?: BannerAdapter()
		home_content_banner.setAdapter(bannerAdapter!!)
		// The indicator is bound after the pager has its adapter.
		home_content_indicator.setViewPager(home_content_banner)
	}

	override fun setLoadingIndicator(loading: Boolean) {
		// Posted to the layout's message queue, so the change runs on the UI thread after any work
		// already queued there.
		home_swipe_layout.post {
			home_swipe_layout.isRefreshing = loading
		}
	}

	override fun showAds(ads: List<Ad>) {
		bannerAdapter?.ads = ads
	}

	override fun showVideos(videos: List<Video>) {
		// getOrNull lets a list of fewer than two videos leave the missing blocks unchanged.
		// Videos after the second are ignored.
		val firstVideo = videos.getOrNull(0)
		val secondVideo = videos.getOrNull(1)
		firstVideo?.let { video ->
			home_video_block_1.updateTextAndIcon(video.image, video.title)
			// The listener captures this video, so a later showVideos call replaces which video
			// the block opens.
			home_video_block_1.click {
				val intent = Intent(activity, VideoDetailActivity::class.java)
				intent.putExtra(Constant.VIDEO_EXTRA, video)
				startActivity(intent)
			}
		}
		secondVideo?.let { video ->
			home_video_block_2.updateTextAndIcon(video.image, video.title)
			home_video_block_2.click {
				val intent = Intent(activity, VideoDetailActivity::class.java)
				intent.putExtra(Constant.VIDEO_EXTRA, video)
				startActivity(intent)
			}
		}
	}

	override fun showEmpty() {
	}

	// Activated accounts switch to host tab 3. Any other account starts the first signup step
	// instead.
	private fun navigateToAccountView() {
		if (AccountManager.isAccountActivated) {
			mainActivity?.navToFragment(3)
		} else {
			val intent = Intent(activity, AccountSignupStep1Activity::class.java)
			startActivity(intent)
		}
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// ZXing returns null here when the request code is not the scanner's, and contents is null
		// when the scan was cancelled. Only a decoded scan is opened as a URL.
		val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
		if (result != null && null != result.contents) {
			ActivityManager.openUrl(result.contents)
		}
		// Always forwarded, so results that are not from the scanner still reach the base
		// implementation.
		super.onActivityResult(requestCode, resultCode, data)
	}
}
