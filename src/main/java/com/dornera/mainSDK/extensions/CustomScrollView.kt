/*
 * A ScrollView that never takes touch gestures away from its children. It still passes DOWN and
 * CANCEL events to its own scroll handling.
 */
package com.dornera.mainSDK.extensions

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class CustomScrollView : ScrollView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Claims every event delivered to this view directly by returning true, whatever the
     * superclass returned.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {

        super.onTouchEvent(ev)

        return true

    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {

        // Every branch returns false, so children keep the gesture; DOWN and CANCEL are still
        // passed to super.onTouchEvent so the scroll view's own state follows the gesture.
        when (ev?.action ?: 0) {

            MotionEvent.ACTION_DOWN -> {

                super.onTouchEvent(ev)

                return false

            }

            MotionEvent.ACTION_MOVE -> {

                return false /* so keep silent and return false (default value) */

            }

            MotionEvent.ACTION_CANCEL -> {

                super.onTouchEvent(ev)

            }

            MotionEvent.ACTION_UP -> {

                return false /* so keep silent and return false (default value) */

            }

        }

        return false

    }

}
