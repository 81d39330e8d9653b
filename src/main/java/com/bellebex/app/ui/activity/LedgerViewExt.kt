package com.bellebex.app.ui.activity

import android.view.animation.Animation
import com.yanzhenjie.recyclerview.SwipeMenuItem

/** setBackgroundColor */
fun SwipeMenuItem.р폴이р이와와яря(color: Int): SwipeMenuItem = setBackgroundColor(color)

/** setTextColor */
fun SwipeMenuItem.폴이이я(color: Int): SwipeMenuItem = setTextColor(color)

/** setWidth (px) */
fun SwipeMenuItem.와와폴폴яя폴(width: Int): SwipeMenuItem = setWidth(width)

/** setHeight (px) */
fun SwipeMenuItem.я이я폴폴р이(height: Int): SwipeMenuItem = setHeight(height)

/** Animation.isFillEnabled under the name the month list uses. */
var Animation.fillEnabled: Boolean
    get() = isFillEnabled
    set(value) {
        isFillEnabled = value
    }
