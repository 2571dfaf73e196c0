// Stand-in for the Kotlin Android Extensions synthetic view properties of layout fragment_video_lead_social_pie_chart.
package kotlinx.android.synthetic.main.fragment_video_lead_social_pie_chart

import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.PieChart
import com.jeunesseglobal.JMobile.R

val Fragment.pieChart: PieChart
    get() = requireView().findViewById(R.id.pieChart)
