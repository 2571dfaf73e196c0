/*
 * Models one news article parsed from JSON by Gson and renders it as a self-contained HTML preview
 * page. Most properties have private setters, so outside code only reads them while Gson fills
 * them by reflection. isPinned, pinPriority and the categoryKeys list can still be changed.
 * formatPreviewHTML builds the body from image, title, author, date and content, then wraps it in
 * a head that links a stylesheet resolved against the page's base URL.
 */
package com.dornera.mainSDK.models.news

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.util.DateUtils
import java.util.ArrayList

class News {
	@Expose
	@SerializedName("ArticlePK")
	var articlePK: Int = 0
		private set
	@Expose
	@SerializedName("CultureName")
	var culture: String? = null
		private set
	@Expose
	@SerializedName("IsPinned")
	var isPinned: Boolean = false
	@Expose
	@SerializedName("PublishDate")
	var date: String? = null
		private set
	@Expose
	@SerializedName("Title")
	var title: String? = null
		private set
	@Expose
	@SerializedName("Content")
	var content: String? = null
		private set
	@Expose
	@SerializedName("CategoryKeys")
	val categoryKeys = ArrayList<String>()
	@Expose
	@SerializedName("Author")
	var author: String? = null
		private set
	@Expose
	@SerializedName("Image")
	var imageUrl: String? = null
		private set
	@Expose
	var imageName: String? = null
		private set
	@Expose
	@SerializedName("Name")
	var name: String? = null
		private set
	@Expose
	@SerializedName("ArticleKey")
	var articleKey: String? = null
		private set
	@Expose
	@SerializedName("PinPriority")
	var pinPriority: Int = 0
	
	fun formatPreviewHTML(): String {
		var html = ""
		
		//Add header image
		html += "<img src='" + (if (imageUrl != null) imageUrl else "") +  "' class='headerImage'/>"
		
		//Add title
		html += "<div class='titleLabel'>" + (if (title != null) title else "") + "</div>"
		
		//Add subheader
		html += "<div class='authorLabel'>" + (if (author != null) author else "") + " | " + (if (date != null) DateUtils.formatDate(date!!) else "") + "</div>"
		
		//Add preview content
		html += "<div class='contentLabel'>" + (if (content != null) content else "") + "</div>"
		
		html = "<html><head>\n" +
				"            <meta name='viewport' content='width=device-width'>\n" +
				"            <meta name='mobile-web-app-capable' content='yes'>\n" +
				"        <link rel='stylesheet' type='text/css' href='NewsFeedStyles.css'>" + "</head><body>" + html + "</body></html>"
		
		return html
	}
}
