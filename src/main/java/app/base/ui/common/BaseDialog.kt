/*
 * Base for the app's dialogs. onCreate inflates the layout from getLayoutId(), sizes the window to
 * a share of the screen width, then calls initViews(). show() and dismiss() play the optional
 * enter and exit AnimatorSets on the window's decor view. A subclass supplies the layout and may
 * override the hooks for width, views and animations.
 */
package app.base.ui.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.lxzj.photo.eczjzsc.R

/**
 * Base of the app's dialogs: the layout from getLayoutId(), a width of getWidthRatio() of the
 * screen, and optional enter and exit animations.
 */
abstract class BaseDialog(private val ownerContext: Context) : Dialog(ownerContext, R.style.BaseDialog) {

    abstract fun getLayoutId(): Int

    open fun initViews() {}

    open fun getEnterAnimator(): AnimatorSet? = null

    open fun getExitAnimator(): AnimatorSet? = null

    open fun getWidthRatio(): Float = 1f

    fun getOwnerContext(): Context = ownerContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // The width is the screen width in pixels times the ratio. For example, 1080 × 0.8 gives
        // 864. The height wraps the content.
        val width = (context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // initViews() runs after setContentView, so subclasses can call findViewById there.
        initViews()
    }

    override fun show() {
        super.show()
        // The animator is targeted and started only after super.show(), once the window and its
        // decor view exist.
        getEnterAnimator()?.apply { setTarget(window?.decorView) }?.start()
    }

    override fun dismiss() {
        val exit = getExitAnimator()
        // With no exit animator, or a dialog that is not showing, the window closes at once.
        if (exit == null || !isShowing) {
            super.dismiss()
            return
        }
        exit.setTarget(window?.decorView)
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // super@BaseDialog calls Dialog.dismiss directly. This avoids re-entering this
                // override and starting the exit animation again.
                super@BaseDialog.dismiss()
            }
        })
        exit.start()
    }
}
