/*
 * Holds a log type's name and id; new instances start selected.
 */
package com.cyvoria.glucosebuddyfree.common;

public class GBLogType {
	public String name;
	public int id;
	public Boolean selected;

	public GBLogType(String _name, int _id) {
		name = _name;
		id = _id;
		selected = true;
	}
}
