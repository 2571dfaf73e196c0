package com.dornera.mainSDK.models.apptheme

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

@Suppress("KDocUnresolvedReference")
/**
 * This object represents a lead action item defined by the backend.
 * Lead actions users can create to do common tasks with the lead.
 * The names given to class attributes must match the JSON keys pulled from the API
 * Extends RealmObject so it can be stored offline
 */
open class PelraTec : RealmObject {

    /**
     * Realm requires a public no-argument constructor on RealmObject subclasses; removing it
     * breaks Realm's object creation.
     */
    constructor() {
    }

    @SerializedName("Name")
    @Expose
    var name: String? = null

    @SerializedName("IconURL")
    @Expose
    var iconUrl: String? = null

    @SerializedName("ExternalURL")
    @Expose
    var externalUrl: String? = null

    @SerializedName("PelraTecKey")
    @Expose
    var pelraTecKey: String? = null

    /**
     * Stored as a raw Int rather than PelraTecType, so the JSON number is kept as sent and any
     * mapping to the enum happens elsewhere.
     */
    @SerializedName("Type")
    @Expose
    var type: Int = 0.toInt()

    @SerializedName("IsHidden")
    @Expose
    var isHidden: Boolean = false

    @SerializedName("CultureName")
    @Expose
    var cultureName: String? = null

    @SerializedName("DateModified")
    @Expose
    var dateModified: String? = null

    /**
     * Defaults to 0 when the key is missing, so unsorted items tie at the front.
     */
    @SerializedName("SortOrder")
    @Expose
    var sortOrder: Int = 0
}
