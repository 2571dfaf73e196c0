/*
 * Pairs one shared object with its ShareItemType. init sets both, and either may be null.
 */
package com.dornera.mainSDK.models.sharable

import java.io.Serializable

class ShareItem : Serializable{
	var contentType: ShareItemType? = null
	var shareObject: Any? = null

	fun init(contentType: ShareItemType?, shareObject: Any?) {
		this.contentType = contentType
		this.shareObject = shareObject
	}
}
