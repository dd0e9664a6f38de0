/*
 * Holds custom permission and action name strings as constants, grouped under a nested permission
 * class.
 */
package com.tellalio.android.argus;

public final class Manifest {
	public static final class permission {
		public static final String SYNC_SERVICE_READ				= "com.cyvoria.glucosebuddyfree.intents.SYNC_SERVICE_READ";
		public static final String STEPS_COUNT_CHANGED				= "com.cyvoria.glucosebuddyfree.intents.STEPS_COUNT_CHANGED";
		public static final String ACTIVITY_TRACKER_STATE_CHANGED	= "com.cyvoria.glucosebuddyfree.intents.ACTIVITY_TRACKER_STATE_CHANGED";
		public static final String NOTIFICATION_STATE_CHANGED		= "com.cyvoria.glucosebuddyfree.gcm.NOTIFICATION_STATE_CHANGED";
		public static final String C2D_MESSAGE                      = "com.cyvoria.glucosebuddyfree.permission.C2D_MESSAGE";
    }
}
