// Stand-in for the Kotlin Android Extensions synthetic view properties of layout fragment_video_lead_social_bar_chart.
package kotlinx.android.synthetic.main.fragment_video_lead_social_bar_chart

import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.BarChart
import com.jeunesseglobal.JMobile.R

val Fragment.barChart: BarChart
    get() = requireView().findViewById(R.id.barChart)
