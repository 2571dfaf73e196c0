/*
 * Routes every cast vote to confirmVote, so implementers only supply the confirmation step.
 */
package app.listeners

import app.events.PollListener
import com.dornera.mainSDK.data.models.events.EventAnswer

/** A poll screen that asks the user to confirm a vote before it is sent. */
interface PollVoteListener : PollListener {
    fun confirmVote(answer: EventAnswer)

    override fun onCastVote(answer: EventAnswer) = confirmVote(answer)
}
