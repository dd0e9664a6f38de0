/*
 * Callback through which a picker hands back a chosen value or reports a cancel.
 */
package com.cyvoria.glucosebuddyfree.myinfo;

public interface IMyInfo {
	public void MyInfo_onSet(String data);
	public void MyInfo_onCancel();
}
