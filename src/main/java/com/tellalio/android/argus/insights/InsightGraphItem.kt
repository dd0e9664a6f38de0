/*
 * Chart entry that carries an icon and its check-in as data alongside x and y.
 */
package com.tellalio.android.argus.insights

import android.graphics.drawable.Drawable

import com.tellalio.android.argus.api.model.ICheckIn
import com.github.mikephil.charting.data.Entry

class InsightGraphItem(x: Float, y: Float, icon: Drawable, checkIn: ICheckIn): Entry(x, y, icon, checkIn)
