/*
 * Wraps ScrollView so that touch scrolling can be switched on and off at run time through one
 * flag.
 */
package com.prinelix.thehourdress.utls

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

// ScrollView whose touch scrolling can be switched off
class CustomScrollView : ScrollView {
    var isEnableScrolling = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning false leaves the gesture with the children, so their taps still work while
        // scrolling is off.
        return if (isEnableScrolling) super.onInterceptTouchEvent(ev) else false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // False leaves the event unconsumed, so this view never scrolls.
        return if (isEnableScrolling) super.onTouchEvent(ev) else false
    }
}
