/*
 * Chained setters record settings that show() turns into one shown Dialog; dismiss() closes it.
 */
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Stand-in for the KProgressHUD library, which is not on Maven Central: only the members the app
 * calls. show() really shows a dialog holding a spinner (or the custom view) above the label.
 */
class KProgressHUD private constructor(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private var label: String? = null
    private var customView: View? = null
    private var cancellable = true
    private var dimAmount = 0f
    private var dialog: Dialog? = null

    /**
     * Ignored here, unlike the library, where the style picks the indicator.
     */
    fun setStyle(style: Style): KProgressHUD = this

    fun setLabel(label: String?): KProgressHUD {
        this.label = label
        return this
    }

    fun setCancellable(cancellable: Boolean): KProgressHUD {
        this.cancellable = cancellable
        return this
    }

    /**
     * Ignored here, unlike the library, where it scales the spinner speed.
     */
    fun setAnimationSpeed(scale: Int): KProgressHUD = this

    fun setDimAmount(dimAmount: Float): KProgressHUD {
        this.dimAmount = dimAmount
        return this
    }

    fun setCustomView(view: View): KProgressHUD {
        customView = view
        return this
    }

    fun show(): KProgressHUD {
        if (dialog?.isShowing == true) return this
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        content.setPadding(48, 48, 48, 48)
        content.setBackgroundColor(Color.parseColor("#B0000000"))
        content.addView(customView ?: ProgressBar(context))
        if (!label.isNullOrEmpty()) {
            val text = TextView(context)
            text.text = label
            text.setTextColor(Color.WHITE)
            content.addView(text)
        }
        dialog = Dialog(context).apply {
            setContentView(content)
            setCancelable(cancellable)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setDimAmount(dimAmount)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
