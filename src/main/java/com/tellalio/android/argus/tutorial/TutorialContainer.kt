/*
 * Declares host switches for tutorial mode and for save button focus.
 */
package com.tellalio.android.argus.tutorial

interface TutorialContainer {
    fun enableTutorialMode(turnOn: Boolean)
    fun tutorialFocusSaveButton(focus: Boolean)
}
