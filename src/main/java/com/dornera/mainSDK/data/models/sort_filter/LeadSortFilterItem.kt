/*
 * Wraps one filter option as a type tag plus an untyped payload, and casts the payload by tag to
 * read its title and flags; a payload that doesn't match its tag makes those casts throw.
 */
package com.dornera.mainSDK.data.models.sort_filter

import com.dornera.mainSDK.data.models.contacts.ContactStatus
import com.dornera.mainSDK.data.models.contacts.ContactType
import com.dornera.mainSDK.data.models.messages.AlertType

class LeadSortFilterItem(val type: LeadSortFilterType, val data: Any) {
	enum class LeadSortFilterType {
		TYPE_TYPES,
		TYPE_STATUS,
		TYPE_PATH,
		TYPE_ALERT
	}

	/**
	 * Copied from the payload in init; assigning it later changes only this item.
	 */
	var isActive: Boolean
	val isOnPathActive: Boolean?

	val title: String
		get() = when (type) {
			// A null text from the payload falls back to an empty string.
			LeadSortFilterType.TYPE_TYPES -> (data as ContactType).key
			LeadSortFilterType.TYPE_STATUS -> (data as ContactStatus).text
			LeadSortFilterType.TYPE_PATH -> (data as ContactPath).title
			LeadSortFilterType.TYPE_ALERT -> (data as AlertType).title
		} ?: ""

	init {
		isActive = when (type) {
			LeadSortFilterType.TYPE_TYPES -> (data as ContactType).isActive
			LeadSortFilterType.TYPE_STATUS -> (data as ContactStatus).isActive
			LeadSortFilterType.TYPE_PATH -> (data as ContactPath).isActive
			LeadSortFilterType.TYPE_ALERT -> (data as AlertType).isActive
		}

		this.isOnPathActive = if (type == LeadSortFilterType.TYPE_PATH) {
            (data as ContactPath).isOnPath
		} else null
	}
}
