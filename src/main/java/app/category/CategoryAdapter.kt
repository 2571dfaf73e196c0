/*
 * Shows category items as themed checkboxes labelled with the category name and ticked from its
 * selected flag. Taps are passed to the SwitchListener with the row position and new checked
 * state. The adapter never changes a category's selected flag itself.
 */
package app.category

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.CategoryItem
import java.util.ArrayList

class CategoryAdapter(private val context: Context) : BaseAdapter() {

    private val categories: ArrayList<CategoryItem> = ArrayList()
    /**
     * Must be set before any checkbox is tapped, since the click handler dereferences it with !!
     * and would throw otherwise.
     */
    private var switchListener: SwitchListener? = null

    interface SwitchListener {
        fun onSwitchChanged(position: Int, isChecked: Boolean)
    }

    fun setSwitchListener(listener: SwitchListener) {
        this.switchListener = listener
    }

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Any = categories[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.category_item, parent, false)
        val checkBox = view.findViewById<CheckBox>(R.id.checkbox_category)
        val category = categories[position]

        checkBox?.setChecked(category.isSelected)
        checkBox.text = category.categoryName

        // A click listener fires only on taps, so the setChecked call made while binding sends no
        // report.
        val onCheckChanged: (View) -> Unit = { _ ->

            switchListener!!.onSwitchChanged(position, checkBox.isChecked)
        }
        checkBox.setOnClickListener(onCheckChanged)

        ThemeStyler.tintCheckBox(checkBox)

        return view
    }

    /**
     * Copies the entries, so later changes to arr reach the adapter only through another call; an
     * empty arr just clears the list.
     */
    fun setCategories(arr: ArrayList<CategoryItem>) {
        categories.clear()
        if (!arr.isEmpty()) {
            categories.addAll(arr)
        }
        notifyDataSetChanged()
    }
}
