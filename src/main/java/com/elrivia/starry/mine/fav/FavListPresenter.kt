/*
 * Loads the member's favourite doctors page by page and deletes favourites, passing each result to
 * the view. Requests go through MemberApi, switch to the main thread, and are gathered in one
 * CompositeDisposable that unsubscribe disposes. The hasMore flag is set by each page that returns
 * data, and lets a later load-more request stop without a network call once the last page has
 * arrived.
 */
package com.elrivia.starry.mine.fav

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.AccountManager
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.MemberApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class FavListPresenter(val view: FavListContract.View) : FavListContract.Presenter {

    /**
     * Becomes false once a fetched page number reaches the server's page count. Only load-more
     * requests check it, so a refresh always fetches.
     */
    private var hasMore: Boolean = true

    /**
     * Read once, on the first request. The !! throws if no member number is set at that point.
     */
    private val memberNo: String by lazy {
        AccountManager.memberNo!!
    }
    private val memberType: Int by lazy {
        AccountManager.memberType!!
    }

    val subscriptions: CompositeDisposable = CompositeDisposable()

    override fun subscribe() {
        initFavs()
    }

    override fun unsubscribe() {
        subscriptions.dispose()
    }

    override fun initFavs() {
        fetchFavDoctors(needRefresh = true)
    }

    override fun fetchMoreFavs(page: Int) {
        fetchFavDoctors(needRefresh = false, page = page)
    }

    /**
     * A result of 1 reports success with the position, so the view can drop that row. Any other
     * value, or an error, reports failure.
     */
    override fun deleteFav(id: Int, position: Int) {
        subscriptions.add(MemberApi.instance
                .deleteFav(memberNo, memberType, id)
                .compose(SchedulerHelper.switchToMain())
                .subscribe(Consumer { result ->
                    if(result.result == 1){
                        view.showDeleteSuccess(position)
                    }
                    else{
                        view.showDeleteFailed()
                    }
                }, Consumer(RetrofitErrorHandler {
                    view.showDeleteFailed()
                })))
    }

    private fun fetchFavDoctors(needRefresh: Boolean, page: Int = 1) {
        // Example: after page 3 of 3, hasMore is false, so fetchMoreFavs(4) only shows the no-more
        // notice, while a refresh still goes to the network.
        if(!needRefresh && !hasMore){
            view.showNoMore()
        }
        else{
            view.setLoadingIndicator(true)
            val memberSubscribe = MemberApi.instance
                                            .fetchFavInfo(memberNo, memberType, page = page)
                                            .compose(SchedulerHelper.switchToMain())
                                            .subscribe(Consumer { result ->
                                                view.setLoadingIndicator(false)
                                                // A response with null data hides the indicator but
                                                // leaves the list and hasMore unchanged.
                                                result.data?.let { data ->
                                                    hasMore = page < result.pageCount
                                                    if (needRefresh) {
                                                        view.initFavs(data.toMutableList())
                                                    } else {
                                                        view.showMoreFavs(data.toMutableList())
                                                    }
                                                }
                                            }, Consumer(RetrofitErrorHandler {
                                                view.setLoadingIndicator(false)
                                                // A failed page keeps the rows already shown.
                                                if (needRefresh) view.showEmpty()
                                            }))
            // Tracked so unsubscribe disposes an in-flight fetch, as it does a delete request.
            subscriptions.add(memberSubscribe)
        }

    }
}
