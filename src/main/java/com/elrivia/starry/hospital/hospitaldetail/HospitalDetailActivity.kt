/*
 * Shows one hospital's details. The screen is set up from intent extras (id, name, level,
 * comma-separated features) or, for a VIEW intent, from the id at the end of its data string. The
 * header is filled at once, then a HospitalDetailPresenter is built with that id and subscribed.
 * When the presenter calls initHospital, the fetched hospital fills any name or level the intent
 * lacked and reveals optional rows. It also wires click streams that open the section filter,
 * doctor list, intro and traffic screens, a phone dialog or a map app. onDestroy unsubscribes the
 * presenter.
 */
package com.elrivia.starry.hospital.hospitaldetail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import com.elrivia.starry.BaseActivity
import com.elrivia.starry.R
import com.elrivia.starry.R.string
import com.elrivia.starry.common.base.Constant
import com.elrivia.starry.common.data.Hospital
import com.elrivia.starry.doctor.doctorlist.DoctorListActivity
import com.elrivia.starry.hospital.hospitalsectionfilter.HospitalSectionFilterActivity
import com.elrivia.starry.other.IntroDetailActivity
import com.elrivia.starry.widget.StringTagAdapter
import com.jakewharton.rxbinding2.view.RxView
import io.github.zenbetro.extension.notEmpty
import io.github.zenbetro.extension.toast
import kotlinx.android.synthetic.main.activity_hospital_detail.*

class HospitalDetailActivity : BaseActivity(), HospitalDetailContract.View {
    
    // Null until onNewIntent runs. It is then always set, falling back to 0 when the extra is
    // absent or the path segment is not a number.
    private var hospitalId: Int? = null
    private var name: String? = null
    private var level: String? = null
    private var feature: String? = null

    private var presenter: HospitalDetailContract.Presenter? = null
    private var pictureAdapter: HospitalPicAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hospital_detail)
        // onNewIntent runs before setupView and setupPresenter so a deep-link id replaces the
        // extra before the presenter is built. In the non-VIEW case it reads the same extras
        // again.
        intent?.let {
            hospitalId = intent.getIntExtra(Constant.HOSPITAL_ID_EXTRA, 0)
            name = intent.getStringExtra(Constant.INTRO_LABEL_EXTRA)
            level = intent.getStringExtra(Constant.HOSPITAL_LEVEL_EXTRA)
            feature = intent.getStringExtra(Constant.HOSPITAL_FEATURE_EXTRA)
            onNewIntent(it)
            setupView()
            setupPresenter()
        }
    }

    // setupView and setupPresenter are called only from onCreate, so a later call from the system
    // just updates these fields.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val action = intent?.action
        val data = intent?.dataString
        if (Intent.ACTION_VIEW == action && data != null) {
            // For example, a data string ending in "/42" gives 42, and one ending in "/abc" gives
            // 0. name, level and feature keep whatever they already held.
            hospitalId = data.substringAfterLast("/").toIntOrNull() ?: 0
        } else {
            hospitalId = intent?.getIntExtra(Constant.HOSPITAL_ID_EXTRA, 0) ?: 0
            name = intent?.getStringExtra(Constant.INTRO_LABEL_EXTRA)
            level = intent?.getStringExtra(Constant.HOSPITAL_LEVEL_EXTRA)
            feature = intent?.getStringExtra(Constant.HOSPITAL_FEATURE_EXTRA)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.unsubscribe()
    }

    private fun setupView() {
        hospital_detail_level.text = level
        hospital_detail_name.text = name

        // The adapter is created once and reused, so initHospital can later push pictures into the
        // same instance.
        if (pictureAdapter == null)
            pictureAdapter = HospitalPicAdapter()
        hospital_detail_banner.adapter = pictureAdapter
        feature?.let {
            // Empty pieces are dropped, so "A,,B" shows two tags. The tag list is only made
            // visible when a feature string was passed.
            hospital_detail_feature.adapter = StringTagAdapter(it.split(",").filter { it != "" })
            hospital_detail_feature.visibility = View.VISIBLE
        }
    }

    private fun setupPresenter() {
        // The cast holds because onNewIntent has already assigned a non-null id.
        val hospitalPresenter = HospitalDetailPresenter(this, hospitalId as Int)
        bindPresenter(hospitalPresenter)
        // The presenter field is set by bindPresenter just above, so this subscribe reaches the
        // new presenter.
        presenter?.subscribe()
    }

    override fun bindPresenter(presenter: HospitalDetailContract.Presenter) {
        this.presenter = presenter
    }

    // Values from the intent take priority, and fetched name and level only fill in what was
    // missing. With a null hospital, nothing below runs, so no rows are revealed and no clicks are
    // wired.
    override fun initHospital(hospital: Hospital?) {
        if (level == null) hospital_detail_level.text = hospital?.level
        if (name == null) hospital_detail_name.text = hospital?.name

        hospital?.let { hospital ->
            hospital.phone.notEmpty {
                hospital_detail_phone.text = it
                hospital_detail_phone_layout.visibility = View.VISIBLE
            }

            hospital.address.notEmpty {
                hospital_detail_address.text = it
                hospital_detail_address_layout.visibility = View.VISIBLE
            }

            hospital.website?.notEmpty {
                hospital_detail_web.text = it
                hospital_detail_web_layout.visibility = View.VISIBLE
            }

            // The section and doctor buttons are wired only when sections is non-null. Each passes
            // its own ArrayList copy as a parcelable extra.
            hospital.sections?.let { sections ->
                RxView.clicks(hospital_detail_section)
                        .subscribe {
                            val intent = Intent(this, HospitalSectionFilterActivity::class.java).apply {
                                putExtra(Constant.HOSPITAL_ID_EXTRA, hospital.id)
                                putExtra(Constant.INTRO_LABEL_EXTRA, hospital.name)
                                putParcelableArrayListExtra(Constant.HOSPITAL_SECTION_EXTRA, ArrayList(sections))
                            }
                            startActivity(intent)
                        }

                RxView.clicks(hospital_detail_doctor)
                        .subscribe {
                            val intent = Intent(this, DoctorListActivity::class.java).apply {
                                putExtra(Constant.HOSPITAL_ID_EXTRA, hospital.id)
                                putExtra(Constant.DOCTOR_FILTER_EXTRA, true)
                                putParcelableArrayListExtra(Constant.HOSPITAL_SECTION_EXTRA, ArrayList(sections))
                            }
                            startActivity(intent)
                        }
            }

            hospital.pictures?.let {
                pictureAdapter?.pictures = it
                hospital_detail_banner_label.visibility = View.VISIBLE
                // The label shows the picture count, for example 5 pictures gives "5".
                hospital_detail_banner_label.text = it.size.toString()
            }

            RxView.clicks(hospital_detail_intro)
                    .subscribe {
                        val intent = Intent(this, IntroDetailActivity::class.java).apply {
                            // The title is passed as a string resource id, not as text.
                            putExtra(Constant.INTRO_TITLE_EXTRA, R.string.hospital_detail_intro_title)
                            putExtra(Constant.INTRO_LABEL_EXTRA, hospital.name)
                            putExtra(Constant.INTRO_CONTENT_EXTRA, hospital.description)
                        }
                        startActivity(intent)
                    }

            RxView.clicks(hospital_detail_traffic)
                    .subscribe {
                        val intent = Intent(this, IntroDetailActivity::class.java).apply {
                            putExtra(Constant.INTRO_TITLE_EXTRA, R.string.hospital_detail_traffic_title)
                            // Unlike the intro screen, no label extra is sent here.
                            putExtra(Constant.INTRO_CONTENT_EXTRA, hospital.traffic)
                        }
                        startActivity(intent)
                    }

            RxView.clicks(hospital_detail_phone_layout)
                    .subscribe {
                        // The number comes from the TextView, which was filled only when the
                        // hospital had a non-empty phone.
                        val phone = hospital_detail_phone.text.toString()
                        AlertDialog.Builder(this)
                                .setTitle(string.dialog_title)
                                .setMessage("请拨打$phone")
                                .setPositiveButton(string.dr_determine) { dialog, _ -> dialog.dismiss() }
                                .setCancelable(false)
                                .create()
                                .show()
                    }

            RxView.clicks(hospital_detail_address_layout)
                    .subscribe {
                        val latitude = hospital.latitude
                        val longitude = hospital.longitude
                        // The toast appears when either coordinate is missing.
                        if (latitude == null || longitude == null) {
                            toast(string.hospital_coordinate_error)
                        } else {
                            // For example, latitude 31.2, longitude 121.4 and name H give
                            // "geo:31.2,121.4?q=31.2,121.4(H)". The name in parentheses labels the
                            // pin.
                            val uriStr = "geo:$latitude,$longitude?q=$latitude,$longitude(${hospital.name})"
                            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                            // Checks that some installed app handles the geo URI before starting
                            // it; otherwise a toast explains that no map app exists.
                            if (mapIntent.resolveActivity(packageManager) != null)
                                startActivity(mapIntent)
                            else toast(string.no_map_app)
                        }
                    }
        }
    }

    override fun setLoadingIndicator(active: Boolean) {
        // The action bar title shows loading text while a request runs and switches back to the
        // detail title afterwards.
        if (active) supportActionBar?.setTitle(string.dr_loading) else supportActionBar?.setTitle(string.hospital_detail_title)
    }

    override fun showEmpty() {
    }
}
