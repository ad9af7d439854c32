/*
 * Builds one participant's form block as a vertical layout, inflating its content when
 * constructed. initView must then be called to set the title, make the age field numeric, show
 * female as the default gender and connect the gender row to a bottom-sheet picker. Picking an
 * option stores it in gender, shows its label and closes the sheet. The name, age and genderView
 * getters look the views up again on every read, so they always return what is currently in the
 * fields.
 */
package com.elrivia.starry.event.eventjoin

import android.content.Context
import android.text.InputType
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.elrivia.starry.R
import com.elrivia.starry.common.data.GenderType
import com.elrivia.starry.widget.FilterBottomSheetDialog
import com.elrivia.starry.widget.InfoDisplayLayout
import com.elrivia.starry.widget.InfoEditLayout

import io.github.zenbetro.extension.click

class EventParticipantLayout : LinearLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        inflater.inflate(R.layout.layout_event_participant, this, true)
    }

    /**
     * Property initializers run before the secondary constructor body, so inflater is ready when
     * the layout is inflated there.
     */
    private val inflater = LayoutInflater.from(context)
    private val genderTypeList by lazy { GenderType.values() }
    /**
     * Starts as FEMALE's id, but after a pick it holds the chosen item's position in
     * GenderType.values().
     */
    var gender = GenderType.FEMALE.id
        private set
    fun initView(title: String) {
        findViewById<AppCompatTextView>(R.id.participant_title).text = title
        // The keyboard offers digits for the age.
        findViewById<InfoEditLayout>(R.id.participant_age).textView.inputType = InputType.TYPE_CLASS_NUMBER

        findViewById<InfoDisplayLayout>(R.id.participant_gender).setContent(GenderType.FEMALE.gender)
        // The gender row does nothing when tapped until this has run.
        setupDialog()
    }
    private fun setupDialog() {
        val genderTypeDialog = FilterBottomSheetDialog(context, genderTypeList, false)
        genderTypeDialog.bindView { view, data -> view?.text = data.gender }
        genderTypeDialog.onConditionSelected { data, index ->
            gender = index
            findViewById<InfoDisplayLayout>(R.id.participant_gender).setContent(data?.gender ?: "")
            genderTypeDialog.dismiss()
        }
        findViewById<InfoDisplayLayout>(R.id.participant_gender).click {
            genderTypeDialog.show()
        }
    }

    val name : String
        get() = findViewById<InfoEditLayout>(R.id.participant_name).text.toString()
    val age : Int?
        get() = findViewById<InfoEditLayout>(R.id.participant_age).text.toString().toIntOrNull()
    val genderView
        get() = findViewById<InfoDisplayLayout>(R.id.participant_gender)

}
