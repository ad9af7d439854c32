/*
 * Ties a presenter to the fragment lifecycle: it subscribes once the view exists and unsubscribes
 * when the fragment is destroyed, so the presenter must be assigned before onViewCreated.
 */
package com.elrivia.starry

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

open class BaseFragment<T:BasePresenter>: Fragment() {
    open var presenter:T? = null
    protected set
    var emptyView: View? = null

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = view?.findViewById(R.id.dr_empty_view)
        presenter?.subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }
}
