/*
 * One callback, passed the answer the vote is cast for.
 */
package app.events

import com.dornera.mainSDK.data.models.events.EventAnswer

/** Told when the user taps "cast vote" on a poll answer. */
interface PollListener {
    fun onCastVote(answer: EventAnswer)
}
