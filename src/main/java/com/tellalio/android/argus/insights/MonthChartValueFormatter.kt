/*
 * Month chart labels use EmptyEntryValueFormatter's behavior unchanged.
 */
package com.tellalio.android.argus.insights

class MonthChartValueFormatter : EmptyEntryValueFormatter()
