/*
 * Callback contract with one method that receives a possibly null EventAnswer.
 */
package survey

import com.dornera.mainSDK.data.models.events.EventAnswer

interface SurveyAnswerListener {
    fun onAnswer(answer: EventAnswer?)
}
