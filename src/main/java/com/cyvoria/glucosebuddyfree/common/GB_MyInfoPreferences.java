/*
 * Plain holder of user profile fields, all public and uninitialised: strings null, height and
 * weight zero.
 */
package com.cyvoria.glucosebuddyfree.common;

public class GB_MyInfoPreferences {

	public String yype;
	public String pump;
	public String CGMS;
	public String gender;
	public float height;
	public float weight;
	public String email;
	public String docEmail;
	public String DOB;
	public String myEmail;
	public String primaryMeter;

}
