/*
 * A full-screen overlay view with start, end and cancel actions, added on top of an activity's
 * content with a fade and slide animation. show attaches the view and runs three 300 ms animators
 * together: background alpha 0 to 0.3, content alpha 0 to 1, and the content sliding up into
 * place. dismiss swaps the same three fields for reverse animators and removes the view after the
 * same delay. show must run before dismiss, because the animator fields are first set there. The
 * listener hears start or end only after the out-animation has begun.
 */
package com.velmedex.dayima.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.velmedex.dayima.R

class RecordYiMaDialog : LinearLayout {

    /**
     * One value shared by the click delays, all six animators and the removal delay, so the view
     * is removed just as the out-animation ends.
     */
    private val ANIMATION_DURATIONS = 300L
    private var listener: IRecordYima? = null
    /**
     * Becomes true at the end of show and false as soon as dismiss starts its out-animation, not
     * when the view is removed.
     */
    var isDialogShown: Boolean = false
    private lateinit var layoutContainer: ConstraintLayout
    private lateinit var bgView: View
    /**
     * Reassigned by both show and dismiss; dismiss reads it before anything else, so it throws if
     * show was never called.
     */
    private lateinit var bgAlphaAnim:ValueAnimator
    private lateinit var contentAlphaAnim:ValueAnimator
    private lateinit var contentTransAnim:ValueAnimator

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        // Inflated without a parent, so the layout root's own params are unused; the addView call
        // below gives it match-parent params instead.
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_record_yima, null, false)
        layoutContainer = contentView.findViewById(R.id.record_container)
        bgView = contentView.findViewById(R.id.record_bg)

        //end
        contentView.findViewById<ConstraintLayout>(R.id.record_yima_end).setOnClickListener {
            // Each click waits one animation duration, then starts the out-animation and calls the
            // listener right away, without waiting for removal. A click after the dialog was
            // dismissed does nothing, so the listener is called once.
            postDelayed({
                if (!isDialogShown) return@postDelayed
                dismiss()
                if(null!=listener)
                    listener!!.end()
            }, ANIMATION_DURATIONS)
        }
        //start
        contentView.findViewById<ConstraintLayout>(R.id.record_yima_start).setOnClickListener {
            postDelayed({
                if (!isDialogShown) return@postDelayed
                dismiss()
                if(null!= listener)
                    listener!!.start()
            },ANIMATION_DURATIONS)
        }
        //cancel
        contentView.findViewById<TextView>(R.id.record_yima_cancel).setOnClickListener {
            // Cancel only dismisses and never calls the listener, and it relies on dismiss's own
            // running-animator guard rather than on isDialogShown.
            postDelayed({
                dismiss()
            },ANIMATION_DURATIONS)
        }

        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setListener(l: IRecordYima) {
        this.listener = l
    }

    fun show(activity: Activity) {
        //add view to the activity, and start in animate
        val layoutPar = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // addContentView stacks this view above the activity's existing content, so the dimmed
        // background covers the whole screen.
        activity.addContentView(this, layoutPar)
        //in animate
        bgAlphaAnim = ValueAnimator.ofFloat(0f, 0.3f)
        contentAlphaAnim = ValueAnimator.ofFloat(0f, 1f)
        // The content starts one container height below its resting place and slides up to 0. The
        // height is read at each frame, as the view is laid out only after this call.
        contentTransAnim = ValueAnimator.ofFloat(1f, 0f)

        bgAlphaAnim.duration = ANIMATION_DURATIONS
        contentAlphaAnim.duration = ANIMATION_DURATIONS
        contentTransAnim.duration = ANIMATION_DURATIONS

        bgAlphaAnim.addUpdateListener { animator ->
            bgView.alpha = animator.animatedValue as Float
        }
        contentAlphaAnim.addUpdateListener { animator ->
            layoutContainer.alpha = animator.animatedValue as Float
        }
        contentTransAnim.addUpdateListener { animator ->
            layoutContainer.translationY = animator.animatedValue as Float * layoutContainer.height
        }
        bgAlphaAnim.start()
        contentAlphaAnim.start()
        contentTransAnim.start()
        isDialogShown = true
    }


    fun dismiss() {
        // While the background animator from show or from an earlier dismiss is still running, the
        // call returns without effect: a dismiss within 300 ms of show leaves the dialog on
        // screen.
        if(bgAlphaAnim.isRunning)
            return
        //out animate, and remove this view
        bgAlphaAnim = ValueAnimator.ofFloat(0.3f, 0f)
        contentAlphaAnim = ValueAnimator.ofFloat(1f, 0f)
        // Here the value is in pixels, not a fraction of the height as in show: with a 600 px
        // container, the content moves from 0 to 600.
        contentTransAnim = ValueAnimator.ofFloat(0f, layoutContainer.height.toFloat())

        bgAlphaAnim.duration = ANIMATION_DURATIONS
        contentAlphaAnim.duration = ANIMATION_DURATIONS
        contentTransAnim.duration = ANIMATION_DURATIONS

        bgAlphaAnim.addUpdateListener { animator ->
            bgView.alpha = animator.animatedValue as Float
        }
        contentAlphaAnim.addUpdateListener { animator ->
            layoutContainer.alpha = animator.animatedValue as Float
        }
        contentTransAnim.addUpdateListener { animator ->
            layoutContainer.translationY = animator.animatedValue as Float
        }

        // The parent check skips the removal if the view has already been detached.
        this.postDelayed({
            if (this.parent != null)
                (this.parent as ViewGroup).removeView(this)
        }, ANIMATION_DURATIONS)

        bgAlphaAnim.start()
        contentAlphaAnim.start()
        contentTransAnim.start()
        isDialogShown = false
    }


    /**
     * Both callbacks run on the UI thread from a posted runnable, after dismiss has started.
     */
    interface IRecordYima {
        fun start()
        fun end()
    }
}
