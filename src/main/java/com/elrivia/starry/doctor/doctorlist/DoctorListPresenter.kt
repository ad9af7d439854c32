/*
 * Loads a paged doctor list for a view, filtered by hospital, section, date/type and keyword, and
 * reloads from page 1 whenever a filter changes to a new value. subscribe starts the first load.
 * fetchMoreDoctors appends later pages while hasMore allows. Every request is kept in
 * subscriptions until unsubscribe disposes them.
 */
package com.elrivia.starry.doctor.doctorlist

import com.elrivia.starry.RetrofitErrorHandler
import com.elrivia.starry.common.base.SchedulerHelper
import com.elrivia.starry.common.data.source.remote.DoctorApi
import io.reactivex.disposables.CompositeDisposable

/**
 * Doctors list presenter
 */
class DoctorListPresenter(
    val view: DoctorListContract.View,
    hospitalId: Int? = null,
    sectionId: Pair<Int?, Int?>? = null,
    keyWord: String? = null
) : DoctorListContract.Presenter {

  /**
   * Constructor values go straight into the backing fields, so they do not trigger a reload; only
   * a later assignment of a different value calls initDoctors.
   */
  var hospitalId: Int? = hospitalId
    set(value) {
      if (field != value) {
        field = value
        initDoctors()
      }
    }

  var sectionId: Pair<Int?, Int?>? = sectionId
    set(value) {
      if (field != value) {
        field = value
        initDoctors()
      }
    }

  var keyWord: String? = keyWord
    set(value) {
      if (field != value) {
        field = value
        initDoctors()
      }
    }

  /**
   * First element is passed as the clinic date id and second as the clinic type id of the query.
   */
  var dateAndType: Pair<Int?, Int?>? = null
    set(value) {
      if (field != value) {
        field = value
        initDoctors()
      }
    }

  private var hasMore = true

  val subscriptions = CompositeDisposable()

  override fun subscribe() {
    initDoctors()
  }

  override fun unsubscribe() {
    // dispose() leaves the composite disposed, so any request added after this is disposed as soon
    // as it is added.
    subscriptions.dispose()
  }

  override fun initDoctors() {
    fetchDoctors(true)
  }

  override fun fetchMoreDoctors(page: Int) {
    fetchDoctors(false, page)
  }

  private fun fetchDoctors(needRefresh: Boolean, page: Int = 1) {
    // A refresh always runs. A load-more runs only while the last response reported more pages;
    // otherwise the view is told there is nothing more.
    if (needRefresh || hasMore) {
      view.setLoadingIndicator(true)

      val doctorSubscribe =
          DoctorApi.instance.fetchDoctorList(
              page, hospitalId, sectionId?.first, sectionId?.second,
              clinicDateId = dateAndType?.first, clinicTypeId = dateAndType?.second, keyWord = keyWord)
              .compose(SchedulerHelper.switchToMain())
              .subscribe({ result ->
                view.setLoadingIndicator(false)
                result.data?.let {
                  // For example, page 2 of pageCount 3 keeps hasMore true, and page 3 sets it
                  // false. A response with null data leaves hasMore unchanged.
                  hasMore = page < result.pageCount
                  if (needRefresh) view.initDoctors(it)
                  else view.showMoreDoctors(it)
                }
              }, RetrofitErrorHandler {
            view.setLoadingIndicator(false)
            view.showEmpty()
          })
      subscriptions.add(doctorSubscribe)
    } else {
      view.showNoMore()
    }
  }
}
