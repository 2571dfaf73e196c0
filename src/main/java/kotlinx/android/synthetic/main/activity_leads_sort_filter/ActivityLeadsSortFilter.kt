// Stand-in for the Kotlin Android Extensions synthetic properties of layout activity_leads_sort_filter
// (kotlinx.android.synthetic, a retired compiler plugin): each view of the layout by its id, looked
// up in the activity's content view.
package kotlinx.android.synthetic.main.activity_leads_sort_filter

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dornera.mainSDK.ui.components.SegmentedInverseGroup
import com.jeunesseglobal.JMobile.R

/**
 * Each property runs findViewById on every read, so repeated use repeats the search, and a read
 * before setContentView finds no view.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.sp_name: Spinner get() = findViewById(R.id.sp_name)
/**
 * Typed as SegmentedInverseGroup; if the view under this id is of another class, the read fails
 * with a cast error.
 */
val Activity.sg_sort: SegmentedInverseGroup get() = findViewById(R.id.sg_sort)
val Activity.rb_asc: RadioButton get() = findViewById(R.id.rb_asc)
val Activity.rb_desc: RadioButton get() = findViewById(R.id.rb_desc)
val Activity.btn_apply: Button get() = findViewById(R.id.btn_apply)
val Activity.ll_type: LinearLayout get() = findViewById(R.id.ll_type)
val Activity.ll_status: LinearLayout get() = findViewById(R.id.ll_status)
val Activity.ll_prospector: LinearLayout get() = findViewById(R.id.ll_prospector)
val Activity.tv_prospector: TextView get() = findViewById(R.id.tv_prospector)
