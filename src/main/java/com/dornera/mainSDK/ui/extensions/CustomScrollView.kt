package com.dornera.mainSDK.ui.extensions

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class CustomScrollView(context: Context?, attrs: AttributeSet?) : ScrollView(context, attrs) {

  // Feeds down and cancel events to the scroll handling but never intercepts, so children keep their touches.
  override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
    // A null event is treated as a down event, so it still reaches the scroll handling and is
    // never intercepted.
    return when (event?.action ?: MotionEvent.ACTION_DOWN) {
      MotionEvent.ACTION_DOWN -> {
        super.onTouchEvent(event)
        false
      }
      // Move events are never claimed here, so a drag inside a child stays with that child.
      MotionEvent.ACTION_MOVE -> {
        false
      }
      MotionEvent.ACTION_CANCEL -> {
        super.onTouchEvent(event)
        false
      }
      MotionEvent.ACTION_UP -> false
      else -> false
    }
  }

  /**
   * Always reports the event consumed, so the gesture keeps coming to this view even where the
   * scroll handling declines it.
   */
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    super.onTouchEvent(event)
    return true
  }

}
