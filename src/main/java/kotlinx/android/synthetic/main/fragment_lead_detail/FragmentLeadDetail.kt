// Stand-in for the Kotlin Android Extensions synthetic properties of layout fragment_lead_detail
// (kotlinx.android.synthetic, a retired compiler plugin): each view of the layout by its id, looked
// up in the fragment's view; null while the fragment has no view.
package kotlinx.android.synthetic.main.fragment_lead_detail

import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.dornera.mainSDK.ui.components.RoundedProgressImage
import com.jeunesseglobal.JMobile.R

/**
 * Every property here reads the fragment's current view, so before onCreateView returns or after
 * onDestroyView they yield null, and callers using ?. simply do nothing. None of them can fail for
 * a missing view, only for a wrong type.
 */
val Fragment.btn_actions: Button? get() = view?.findViewById(R.id.btn_actions)
/**
 * Each read repeats the lookup but returns the same view object while the fragment's view lives,
 * so a listener set through one read stays after later reads.
 */
val Fragment.btn_addpath: Button? get() = view?.findViewById(R.id.btn_addpath)
val Fragment.btn_change_optinout: Button? get() = view?.findViewById(R.id.btn_change_optinout)
val Fragment.btn_delete: Button? get() = view?.findViewById(R.id.btn_delete)
val Fragment.btn_editseemore: Button? get() = view?.findViewById(R.id.btn_editseemore)
val Fragment.btn_groups: Button? get() = view?.findViewById(R.id.btn_groups)
val Fragment.btn_logs: Button? get() = view?.findViewById(R.id.btn_logs)
val Fragment.btn_notes: Button? get() = view?.findViewById(R.id.btn_notes)
val Fragment.btn_order: Button? get() = view?.findViewById(R.id.btn_order)
val Fragment.btn_send_optinout: Button? get() = view?.findViewById(R.id.btn_send_optinout)
val Fragment.btn_stats: Button? get() = view?.findViewById(R.id.btn_stats)
val Fragment.btn_toggle_actions: Button? get() = view?.findViewById(R.id.btn_toggle_actions)
/**
 * These return the CardView itself under each id; a view of another class under that id makes the
 * read fail with a cast error.
 */
val Fragment.cardContactPicture: CardView? get() = view?.findViewById(R.id.cardContactPicture)
val Fragment.cardView_emailoptedin: CardView? get() = view?.findViewById(R.id.cardView_emailoptedin)
val Fragment.cardView_emailoptedout: CardView? get() = view?.findViewById(R.id.cardView_emailoptedout)
val Fragment.cardView_prospector: CardView? get() = view?.findViewById(R.id.cardView_prospector)
val Fragment.cardView_smsoptedin: CardView? get() = view?.findViewById(R.id.cardView_smsoptedin)
val Fragment.cardView_smsoptedout: CardView? get() = view?.findViewById(R.id.cardView_smsoptedout)
val Fragment.image_call_lead: ImageView? get() = view?.findViewById(R.id.image_call_lead)
/**
 * Typed as RoundedProgressImage, so the layout must declare that class under this id.
 */
val Fragment.image_contactpicture: RoundedProgressImage? get() = view?.findViewById(R.id.image_contactpicture)
val Fragment.image_email_lead: ImageView? get() = view?.findViewById(R.id.image_email_lead)
val Fragment.image_emailoptinout: ImageView? get() = view?.findViewById(R.id.image_emailoptinout)
val Fragment.image_leadicon: ImageView? get() = view?.findViewById(R.id.image_leadicon)
val Fragment.image_sms_lead: ImageView? get() = view?.findViewById(R.id.image_sms_lead)
val Fragment.image_smsoptinout: ImageView? get() = view?.findViewById(R.id.image_smsoptinout)
val Fragment.iv_panelbutton: ImageView? get() = view?.findViewById(R.id.iv_panelbutton)
/**
 * The LinearLayout properties accept LinearLayout or a subclass; any other container under the
 * same id fails the cast.
 */
val Fragment.layout_actionpathinfo: LinearLayout? get() = view?.findViewById(R.id.layout_actionpathinfo)
val Fragment.layout_addpath: LinearLayout? get() = view?.findViewById(R.id.layout_addpath)
val Fragment.layout_call: LinearLayout? get() = view?.findViewById(R.id.layout_call)
val Fragment.layout_deletelead: LinearLayout? get() = view?.findViewById(R.id.layout_deletelead)
val Fragment.layout_email: LinearLayout? get() = view?.findViewById(R.id.layout_email)
val Fragment.layout_optinout: LinearLayout? get() = view?.findViewById(R.id.layout_optinout)
val Fragment.layout_sms: LinearLayout? get() = view?.findViewById(R.id.layout_sms)
val Fragment.ll_recomended_actions: LinearLayout? get() = view?.findViewById(R.id.ll_recomended_actions)
val Fragment.ll_recommended_actions_actions: LinearLayout? get() = view?.findViewById(R.id.ll_recommended_actions_actions)
/**
 * Typed as ScrollView, so callers can scroll it directly once the view exists.
 */
val Fragment.scrollView_leadDetails: ScrollView? get() = view?.findViewById(R.id.scrollView_leadDetails)
val Fragment.tv_actionpathname: TextView? get() = view?.findViewById(R.id.tv_actionpathname)
val Fragment.tv_actionpathname_null: TextView? get() = view?.findViewById(R.id.tv_actionpathname_null)
val Fragment.tv_call: TextView? get() = view?.findViewById(R.id.tv_call)
/**
 * Reading these TextView properties in a loop repeats the tree search each time; keeping the
 * result in a local avoids that.
 */
val Fragment.tv_contactId: TextView? get() = view?.findViewById(R.id.tv_contactId)
val Fragment.tv_contactemail: TextView? get() = view?.findViewById(R.id.tv_contactemail)
val Fragment.tv_contactname: TextView? get() = view?.findViewById(R.id.tv_contactname)
val Fragment.tv_contactphone: TextView? get() = view?.findViewById(R.id.tv_contactphone)
val Fragment.tv_email: TextView? get() = view?.findViewById(R.id.tv_email)
val Fragment.tv_initials: TextView? get() = view?.findViewById(R.id.tv_initials)
val Fragment.tv_leadtype: TextView? get() = view?.findViewById(R.id.tv_leadtype)
val Fragment.tv_percentage: TextView? get() = view?.findViewById(R.id.tv_percentage)
val Fragment.tv_recommended_actions_header: TextView? get() = view?.findViewById(R.id.tv_recommended_actions_header)
val Fragment.tv_sms: TextView? get() = view?.findViewById(R.id.tv_sms)
val Fragment.tv_title_actions: TextView? get() = view?.findViewById(R.id.tv_title_actions)
/**
 * This is the last nullable property; like the rest, it ends in view?.findViewById.
 */
val Fragment.tv_title_status: TextView? get() = view?.findViewById(R.id.tv_title_status)
// Read without a null check by its caller, like the plugin's platform-typed property.
val Fragment.linearLayout_actions: LinearLayout get() = requireView().findViewById(R.id.linearLayout_actions)
