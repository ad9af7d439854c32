/*
 * A labeled text input that inflates a title and an edit text into this container and fills them
 * from XML attributes. The title and hint setters first run in init, before inflation, when
 * findViewById finds nothing and the safe call skips the view update. onFinishInflate then applies
 * the stored values and makes a click on the container focus the edit text. Later changes through
 * the setters reach the views directly.
 */
package com.elrivia.starry.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.text.Editable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText

import com.elrivia.starry.R

import io.github.zenbetro.extension.click

class InfoEditLayout(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr) {

    var title: String? =null
        set(value) {
            // Assigning the same value again does nothing, so repeated sets cost no view update.
            if (field != value) {
                field = value
                findViewById<AppCompatTextView>(R.id.info_edit_title)?.setText(value)
            }
        }
    var hint: String? = null
        set(value) {
            if (field != value) {
                field = value
                findViewById<AppCompatEditText>(R.id.info_edit_text)?.setHint(value)
            }
        }

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.InfoEditLayout)
        title = typedArray?.getString(R.styleable.InfoEditLayout_editTitle)
        hint = typedArray?.getString(R.styleable.InfoEditLayout_editTitleHint)
        typedArray?.recycle()
        LayoutInflater.from(context).inflate(R.layout.layout_info_edit, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<AppCompatTextView>(R.id.info_edit_title).text = title
        findViewById<AppCompatEditText>(R.id.info_edit_text).hint = hint
        // The lambda passed to click asks the edit text for focus, so a tap anywhere on the row
        // starts editing.
        this.click {
            findViewById<AppCompatEditText>(R.id.info_edit_text).requestFocus()
        }
    }

    fun setText(content: String) {
        findViewById<AppCompatEditText>(R.id.info_edit_text).text = SpannableStringBuilder(content)
    }

    /**
     * Returns the live Editable of the edit text, not a copy of its string.
     */
    val text: Editable? get() {
        return findViewById<AppCompatEditText>(R.id.info_edit_text).text
    }

    val textView: EditText get() = findViewById(R.id.info_edit_text)
}
