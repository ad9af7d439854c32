/*
 * Loads the home screen's ads and videos together and sends each response to the view by the type
 * of its contents. subscribe starts a fetch, and fetchData can be called again for refreshes.
 * Every subscription goes into one CompositeDisposable, which unsubscribe disposes.
 */
package com.elrivia.starry.main.home

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.Ad
import com.elrivia.starry.common.data.Video
import com.elrivia.starry.common.data.source.remote.VideoApi

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Listens to user actions from the UI ({@link HomeFragment}), retrieves the data and updates the
 * UI as required.
 *
 */
class HomePresenter(val view: HomeContract.View)
	: HomeContract.Presenter {

	/**
	 * Once disposed, RxJava's CompositeDisposable disposes anything added later at once, so
	 * fetches after unsubscribe deliver nothing.
	 */
	val subscriptions = CompositeDisposable()

	override fun subscribe() {
		fetchData()
	}

	override fun unsubscribe() {
		subscriptions.dispose()
	}

	override fun fetchData(){
		val adsObservable= VideoApi.instance.fetchAdList()
		val videoObservable= VideoApi.instance.fetchVideoList(2, 1)

		view.setLoadingIndicator(true)

		// With merge, an error from either source ends the combined stream, so the other response
		// is no longer delivered.
		val errorHandler = RetrofitErrorHandler { _ ->
			view.setLoadingIndicator(false)
			view.showEmpty()
		}

		val dataSubscription = Observable.merge(adsObservable, videoObservable)
				.compose(SchedulerHelper.switchToMain())
				.subscribe(Consumer { t ->
					view.setLoadingIndicator(false)
					t?.data?.let {
						// The first element picks the view method. An empty list goes to
						// showEmpty, and null data calls nothing.
						when(it.getOrNull(0)){
							is Ad -> view.showAds(it as List<Ad>)
							is Video -> view.showVideos(it as List<Video>)
							else -> view.showEmpty()
						}
					}
				},
				Consumer { errorHandler.invoke(it) })
		subscriptions.add(dataSubscription)
	}
}
