/*
 * Reposts one Runnable on the main looper after each tick, so ticks are spaced by the interval
 * plus the time onTick takes. If stop() is called from inside onTick, the repost still happens but
 * returns at once because of the running flag.
 */
package app.format

import android.os.Handler
import android.os.Looper

/**
 * Calls onTick on the main thread every interval from its creation until stop() is called.
 */
class CounterPoller(private val intervalMillis: Long = 30_000L, private val onTick: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())
    private var running = true

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            onTick()
            handler.postDelayed(this, intervalMillis)
        }
    }

    init {
        handler.postDelayed(tick, intervalMillis)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}
