/*
 * Mutable holder of a title with active and on-path flags.
 */
package com.dornera.mainSDK.data.models.sort_filter

data class ContactPath(var isOnPath: Boolean,
					   var title: String,
					   var isActive: Boolean)
