/**
 * Automatically generated file. DO NOT MODIFY
 */
package com.tellalio.android.argus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvoria.glucosebuddyfree";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "glucosebuddy";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Field from product flavor: glucosebuddy
  public static final android.net.Uri BLOG_ADDRESS = android.net.Uri.parse("http://127.0.0.1:8080/blog");
  // Field from product flavor: glucosebuddy
  public static final android.net.Uri CHALLENGES_URL = android.net.Uri.parse("http://127.0.0.1:8080/challenges?chromeless");
  // Field from product flavor: glucosebuddy
  public static final String CHECK_INS_ONLY_SYNC_SUBTYPE = null;
  // Field from product flavor: glucosebuddy
  public static final String CURRICULUMS_URL = "http://127.0.0.1:8080/curriculums/";
  // Field from product flavor: glucosebuddy
  public static final String FEEDBACK_FORM_URL = "http://127.0.0.1:8080/feedback/";
  // Field from product flavor: glucosebuddy
  public static final android.net.Uri GROUPS_URL = android.net.Uri.parse("http://127.0.0.1:8080/groups?chromeless");
  // Field from product flavor: glucosebuddy
  public static final android.net.Uri STORE_URL = android.net.Uri.parse("http://127.0.0.1:8080/store");
  // Field from product flavor: glucosebuddy
  public static final android.net.Uri TELLALIO_HOME = android.net.Uri.parse("http://127.0.0.1:8080");
  // Field from product flavor: glucosebuddy
  public static final android.net.Uri TERMS_OF_USE_ADDRESS = android.net.Uri.parse("http://127.0.0.1:8080/terms");
  // Field from product flavor: glucosebuddy
  public static final String WORKOUT_IMAGES_URL = "http://127.0.0.1:8080/workout_images/";
  // Field from product flavor: glucosebuddy
  public static final String WORKOUT_MUSIC_URL = "http://127.0.0.1:8080/assets/fb/workout_plans_v2_music/";
  // Field from product flavor: glucosebuddy
  public static final String WORKOUT_PROGRAMS_URL = "http://127.0.0.1:8080/workout_programs/";
  // Field from product flavor: glucosebuddy
  public static final String WORKOUT_VIDEOS_URL = "http://127.0.0.1:8080/assets/fb/workout_plans_v2_videos/";
}
