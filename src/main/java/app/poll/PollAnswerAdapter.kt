/*
 * Renders each poll answer as a list row in one of two layouts, picked by pollMode. In poll mode a
 * row shows either a cast-vote button or a result bar whose fill is this answer's share of all
 * votes, and a vote tap goes to the PollListener. Otherwise the row shows the answer text with a
 * checkbox that mirrors myAnswer. Each getView call inflates a new row and ignores convertView, so
 * a row always reflects the item's current state.
 */
package app.poll

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.ThemeManager
import app.events.PollListener
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.events.EventAnswer

class PollAnswerAdapter(private val context: Context, private val answers: ArrayList<EventAnswer>, private val pollMode: Boolean, private val listener: PollListener?) : BaseAdapter() {

    /**
     * Totals userVotes across all answers on every call, so each percentage uses the current
     * counts.
     */
    private fun sumVotes(): Int = answers.sumOf { it.userVotes }

    override fun getItem(position: Int): EventAnswer = answers[position]

    override fun getCount(): Int = answers.size

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val item = getItem(position)

        return if (pollMode) {
            // Inflated with no parent, so the list does not apply the layout root's params.
            val view: View? = LayoutInflater.from(context).inflate(R.layout.list_item_event_answer_poll, null)
            val mgr = ThemeManager
            view?.let { mgr.styleTableCellBackground(it) }

            //region tv_title
            val tvTitle = view?.findViewById<TextView>(R.id.tv_title)
            tvTitle?.text = item.answerText ?: ""
            mgr.styleTableCellTitle(tvTitle)
            //endregion

            //region rl_percent
            val rl_percent = view?.findViewById<RelativeLayout>(R.id.rl_percent)
            val btn_castvote = view?.findViewById<Button>(R.id.btn_castvote)
            val tv_percent = view?.findViewById<TextView>(R.id.tv_percent)
            val vw_background_percent = view?.findViewById<View>(R.id.vw_background_percent)
            val vw_foreground_percent = view?.findViewById<View>(R.id.vw_foreground_percent)
            mgr.styleButton(btn_castvote)
            mgr.styleGraphBackground(vw_background_percent)
            mgr.styleGraphFill(vw_foreground_percent)
            mgr.styleGraphText(tv_percent)

            // showPollResult decides which one of the result bar and the cast-vote button is
            // visible.
            if (item.showPollResult) {
                rl_percent?.visibility = View.VISIBLE
                btn_castvote?.visibility = View.GONE
            } else {
                rl_percent?.visibility = View.GONE
                btn_castvote?.visibility = View.VISIBLE
                btn_castvote?.text = context.getString(R.string.event_castvote)
            }

            // Posted so it runs after layout, once the background bar has been measured; before
            // that its width reads as 0. Example: 3 of 12 votes gives 25%, and a 200 px background
            // gives a 50 px fill. With 0 total votes, 0.0/0.0 is NaN and Math.round returns 0, so
            // the row shows 0%.
            rl_percent?.post {
                val userVotes = item.userVotes.toDouble()
                val sumVotes = sumVotes().toDouble()
                val percent = Math.round((userVotes / sumVotes) * 100).toInt()
                tv_percent?.text = "$percent%"

                val maxWidthFull = (vw_background_percent?.width ?: 0).toString()
                val newWidth = Math.round(maxWidthFull.toDouble() / 100.0 * percent).toInt()
                val layoutParams = vw_foreground_percent?.layoutParams
                layoutParams?.width = newWidth
                vw_foreground_percent?.layoutParams = layoutParams
            }

            // Reports the vote and hides the button at once. The result bar is not shown here; it
            // appears only when a later getView finds showPollResult set.
            btn_castvote?.setOnClickListener {
                listener?.onCastVote(item)
                btn_castvote.visibility = View.GONE
            }
            //endregion

            //region myanswer
            val img_follow = view?.findViewById<ImageView>(R.id.img_follow)
            img_follow?.visibility = View.GONE
            // The highlight icon shows only when results are visible and this answer is the user's
            // own.
            if (item.showPollResult) {
                if (item.myAnswer) {
                    img_follow?.visibility = View.VISIBLE
                    mgr.loadThemeImageByKey(mgr.favoriteActiveKey) { drawable: Drawable? ->
                        img_follow?.setImageDrawable(drawable)
                    }
                }
            }
            //endregion

            view
        } else {
            var view: View? = LayoutInflater.from(context).inflate(R.layout.list_item_event_answer, null)
            val mgr = ThemeManager
            view?.let { mgr.styleTableCellBackground(it) }

            val tvTitle = view?.findViewById<TextView>(R.id.tv_title)
            tvTitle?.text = item.answerText ?: ""
            mgr.styleTableCellTitle(tvTitle)

            val cb = view?.findViewById<CheckBox>(R.id.cb)
            // The checkbox only displays myAnswer; no change listener is set, so a toggle is not
            // reported.
            cb?.isChecked = item.myAnswer

            view
        }

    }
}
