/*
 * Pairs a Date with a colour int; both are public and start unset.
 */
package com.cyvoria.glucosebuddyfree.common;

import java.util.Date;

public class CellData {
	public Date date;
	public int dataColor;
	

}
