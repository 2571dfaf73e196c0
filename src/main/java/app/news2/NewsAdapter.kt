/*
 * Shows News items in a RecyclerView and reports row taps and an approaching list end to a
 * NewsListener. updateNews refills the adapter's own list. Each bind reads its item from that list
 * by position, then fills the title, the author and date line and the image.
 */
package app.news2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ImageCache
import app.core.ThemeStyler
import app.format.DateUtils
import app.ids.ViewIds
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCachedType
import com.dornera.mainSDK.data.models.news.News

class NewsAdapter(
    private val newsList: ArrayList<News>,
    private val listener: NewsListener
): RecyclerView.Adapter<NewsAdapter.NewsViewHolder>() {

    /**
     * Empties and refills the existing list instance rather than replacing it, then redraws every
     * row.
     */
    fun updateNews(news: ArrayList<News>) {
        newsList.clear()
        newsList.addAll(news)
        notifyDataSetChanged()
    }

    /**
     * Paging only starts once the list holds more than this many items: with 30 items, onLoadMore
     * fires when position 24 (size minus 6) is bound, while a list of 29 items never triggers it.
     */
    private val loadMoreThreshold = 29

    override fun getItemCount(): Int = newsList.size

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        holder.bind(position, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_news,
            parent,
            false
        )
        return NewsViewHolder(view)
    }

    inner class NewsViewHolder(view: View): RecyclerView.ViewHolder(view) {
        fun bind(position: Int, listener: NewsListener) {
            val currentNews = newsList[position]

            itemView.findViewById<TextView>(ViewIds.newsTitleId).apply {
                this?.text = currentNews.title ?: ""
                ThemeStyler.applyStandardTextMedium(itemView.findViewById(ViewIds.newsTitleId))
            }

            itemView.findViewById<TextView>(ViewIds.newsAuthorId).apply {
                this?.text = "${currentNews.author} | ${DateUtils.formatIsoAsShortDateUtc(currentNews.date)}"
                ThemeStyler.applyStandardTextLight(itemView.findViewById(ViewIds.newsAuthorId))
            }

            val imageView = itemView.findViewById<ImageView>(ViewIds.newsImageId)
            // Clears any image left over from a recycled row, and tags the view with this item so
            // the async load below can tell whether the row still shows it.
            imageView?.setImageResource(0)
            imageView?.tag = currentNews

            // The callback compares the tag by identity, so a drawable that arrives after the
            // holder was rebound to another item is dropped.
            ImageCache.loadImage(
                currentNews.articleKey,
                currentNews.imageUrl,
                ImageCachedType.NEWS
            ) { drawable -> itemView.findViewById<ImageView>(ViewIds.newsImageId)?.takeIf { it.tag === currentNews }?.setImageDrawable(drawable) }

            // The click reports the position captured at bind time.
            itemView.setOnClickListener { listener.onItemClick(position) }

            // Ask for the next page shortly before the end of a long list is reached
            if (newsList.size > loadMoreThreshold && position == newsList.size - 6) listener.onLoadMore()
        }
    }
}
