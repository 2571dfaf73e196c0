/*
 * RecyclerView adapter for stored users from a Realm query. Each row shows the user's site URL and
 * a profile picture, or a placeholder image from the app theme when no picture URL is set. Clicks
 * on the row and on its delete button go to the login interface as adapter positions; the adapter
 * removes nothing itself. It reads the results directly and registers no change listener, so rows
 * follow the data only when refresh or another notify call runs.
 */
package app.ui.user

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageCache
import app.core.ThemeManager2
import app.core.ThemeStyler
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.SMApplication
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.user.User
import com.dornera.mainSDK.data.models.user.UserLoginInterface
import com.dornera.mainSDK.ui.components.RoundedProgressImage
import io.realm.RealmResults

class UserListAdapter(
    private val users: RealmResults<User>,
    private val loginInterface: UserLoginInterface?
) : RecyclerView.Adapter<UserListAdapter.UserViewHolder>() {

    inner class UserViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val nameView: TextView = v.findViewById(R.id.user_name)
        val progressImage: RoundedProgressImage = v.findViewById(R.id.rounded_progress_user_image)
        private val deleteButton: ImageView = v.findViewById(R.id.btn_delete)

        /**
         * The listeners are set once per holder, not on every bind, and read adapterPosition at
         * click time, so a recycled holder reports the row it shows now; a click during removal
         * can report NO_POSITION (-1).
         */
        init {
            deleteButton.setOnClickListener { onDeleteClicked(it) }
            v.setOnClickListener { onUserClicked(it) }
        }

        private fun onDeleteClicked(view: View) {
            // With no login interface given, clicks are ignored.
            loginInterface?.deletePressed(adapterPosition)
        }

        private fun onUserClicked(view: View) {
            loginInterface?.userPressed(adapterPosition)
        }
    }

    /** Redraws the rows from what the results hold now. */
    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        // A null user or site URL shows as empty text.
        holder.nameView.text = user?.siteUrl ?: ""
        ThemeStyler.applyStandardTextColorBook(holder.nameView)
        // A picture URL that is null or empty takes the placeholder branch; otherwise the picture
        // is cached under the user's email in the PROFILE category.
        if (!user?.profile?.profilepicurl.isNullOrEmpty()) {
            ImageCache.loadImage(user?.email, user?.profile?.profilepicurl, ImageCachedType.PROFILE) { drawable ->
                holder.progressImage.hideProgress()
                holder.progressImage.imageView?.setImageDrawable(drawable)
            }
        } else {
            // The placeholder is cached under a fixed key in the APPTHEME category, so all users
            // without a picture share one cached image.
            ImageCache.loadImage("image_placeholder_profile", ThemeManager2.images.placeholderProfile, ImageCachedType.APPTHEME) { drawable: Drawable ->
                holder.progressImage.hideProgress()
                holder.progressImage.imageView?.setImageDrawable(drawable)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // Inflated against the parent without attaching it, so the row gets the parent's layout
        // params while the RecyclerView adds it itself.
        val v = LayoutInflater.from(SMApplication.context).inflate(R.layout.login_user, parent, false)
        return UserViewHolder(v)
    }
}
