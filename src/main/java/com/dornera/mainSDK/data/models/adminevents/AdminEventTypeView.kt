package com.dornera.mainSDK.data.models.adminevents

/**
 * Defines the 2 display modes for Admin Events list view
 */
enum class AdminEventTypeView {
	/**
	 * Represent a header
	 */
	HEADER,
	/**
	 * Represent an Event in a list
	 */
	EVENT
}
