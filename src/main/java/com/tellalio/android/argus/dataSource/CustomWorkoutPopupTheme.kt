/*
 * Holds the text, colors, analytics maps and purchase details that configure a workout popup, as
 * one mutable data class with a no-argument form.
 */
package com.tellalio.android.argus.dataSource

import java.util.HashMap

data class CustomWorkoutPopupTheme(
	var backgroundColor: Int,
	var title: String,
	var textMessage2Text: String,
	var textMessage2Color: Int,
	var textMessage1Text: String,
	var textMessage1Color: Int,
	var exitBtnText: String,
	var exitBtnTextColor: Int,
	var exitBtnAnalytics: HashMap<String, Any>,
	var premiumBtnAnalytics: HashMap<String, Any>,
	var premiumBtnProductId: String,
	var premiumBtnBackground: Int,
	var premiumBtnText2: String,
	var premiumBtnText2Color: Int,
	var premiumBtnText: String,
	var premiumBtnTextColor: Int,
	var premiumBtnSubscription: String,
	var premiumBtnUrl: String
) {
	/**
	 * Building the theme with no arguments gives blank text, zero colors and two new analytics
	 * maps for each instance, so no two themes share a map.
	 */
	constructor() : this(
		backgroundColor = 0,
		title = "",
		textMessage1Text = "",
		textMessage1Color = 0,
		textMessage2Text = "",
		textMessage2Color = 0,
		exitBtnText = "",
		exitBtnTextColor = 0,
		exitBtnAnalytics = HashMap(),
		premiumBtnAnalytics = HashMap(),
		premiumBtnProductId = "",
		premiumBtnBackground = 0,
		premiumBtnText = "",
		premiumBtnTextColor = 0,
		premiumBtnText2 = "",
		premiumBtnText2Color = 0,
		premiumBtnSubscription = "",
		premiumBtnUrl = ""
	)
}
