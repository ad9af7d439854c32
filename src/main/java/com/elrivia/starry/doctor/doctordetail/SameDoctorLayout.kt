/*
 * A vertical list of similar doctors. The constructor inflates a fixed header into the layout.
 * initView then inflates one row per doctor, fills its circular cover image and four text fields,
 * and appends it below. Tapping a row hands that doctor's id to the optional callback.
 */
package com.elrivia.starry.doctor.doctordetail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elrivia.starry.R
import com.elrivia.starry.common.data.Doctor
import com.elrivia.starry.common.imageloader.ImageLoader
import com.elrivia.starry.common.imageloader.glide.GlideImageConfig
import io.github.zenbetro.extension.click

class SameDoctorLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)

    init {
        orientation = VERTICAL
        // Attached at once, so the header's views are the first children and the doctor rows
        // follow them.
        inflater.inflate(R.layout.layout_same_doctor, this, true)
    }

    fun initView(doctors: List<Doctor>, onDoctorCallback: ((Int) -> Unit)?) {

        // Rows are appended without clearing earlier ones, so each call adds to what is already
        // shown; an empty list adds nothing.
        doctors.forEach { doctor ->
            val doctorItem = inflater.inflate(R.layout.item_doctor_list, this, false)

            val coverImage = doctorItem.findViewById(R.id.doctor_item_cover) as ImageView
            val nameText = doctorItem.findViewById(R.id.doctor_item_name) as TextView
            val levelText = doctorItem.findViewById(R.id.doctor_item_level) as TextView
            val hospitalText = doctorItem.findViewById(R.id.doctor_item_hospital) as TextView
            val specialityText = doctorItem.findViewById(R.id.doctor_item_speciality) as TextView

            val config = GlideImageConfig.Builder().isCircle(true)
                    .placeholder(R.mipmap.ic_doctor_placeholder)
                    .errorPic(R.mipmap.ic_doctor_placeholder)
                    .type(GlideImageConfig.DrawType.BITMAP)
                    .build()
            // The placeholder image shows while loading and also when the load fails.
            ImageLoader.loadImage(doctor.coverPic, coverImage, config)

            nameText.text = doctor.name
            levelText.text = doctor.technicalPost
            hospitalText.text = doctor.hospital
            specialityText.text = doctor.speciality

            doctorItem.click {
                // With a null callback the row still takes clicks but does nothing.
                onDoctorCallback?.invoke(doctor.id)
            }

            addView(doctorItem)
        }
    }
}
