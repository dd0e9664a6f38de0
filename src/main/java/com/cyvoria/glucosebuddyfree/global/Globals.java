/*
 * Gathers app-wide helpers behind one lazily created instance: date formatting, parsing and
 * day-range math, unit conversions, preference getters and setters, time-zone code lookup, asset
 * bitmap loading, and alarm scheduling for reminders. Almost all settings live in one
 * SharedPreferences file named by the PREFS_NAME string resource, and each read falls back to a
 * fixed default when its key is absent. Target weight is stored in kilograms and converted on read
 * and write according to the stored weight unit. Profile data and log types are stored as Gson
 * JSON strings. The reminder methods build matching broadcast intents keyed by the notification
 * uuid, so a later cancel finds the alarm a create call set.
 */
package com.cyvoria.glucosebuddyfree.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.cyvoria.glucosebuddyfree.GB_NotificationReciever;
import com.cyvoria.glucosebuddyfree.R;
import com.cyvoria.glucosebuddyfree.common.GBLogType;
import com.cyvoria.glucosebuddyfree.common.GB_MyInfoPreferences;
import com.cyvoria.glucosebuddyfree.data.gb.GBNotifications;
import com.cyvoria.glucosebuddyfree.data.wt.DataLogWTTracker;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps no per-user state except the lazily filled time-zone table; every other value is either
 * read from preferences or computed on each call.
 */
public class Globals {

	// date format
	public static final String date_format_milli = "MMM dd, yyyy HH:mm:ss.SSS";

	/**
	 * Pattern with a 24-hour clock and whole seconds, without milliseconds, for use with
	 * getDateFromString and getFormatedDateString.
	 */
	public static final String date_format_from_server = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Same layout as the server pattern but cut off at minutes.
	 */
	public static final String date_format_forum = "yyyy-MM-dd HH:mm";

	/**
	 * Set on the first getInstance call and kept for the life of the process; no code here ever
	 * clears it.
	 */
	private static Globals sharedInstance = null;

	// singelton class
	public static Globals getInstance() {
		// Builds the object lazily on the first call; every later call returns that same object.
		if (sharedInstance == null) {
			sharedInstance = new Globals();
		}

		return sharedInstance;
	}

	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private Globals() {

	}

	/**
	 * Looks up the pattern through Resources.getSystem(), which exposes only framework resources,
	 * so id must be a platform string id and not an app R.string id. Android's DateFormat then
	 * renders dt with that pattern.
	 */
	public String getFormatedDateString(Date dt, int id) {
		return (String) DateFormat.format(Resources.getSystem().getString(id), dt);
	}

	public String getFormatedDateString(Date dt, String strDateFormat) {
		return (String) DateFormat.format(strDateFormat, dt);
	}

	/**
	 * Same system-resource rule for id as the formatter above. Any failure, whether a bad pattern
	 * or text that does not match, is logged under the tag Error-Date and yields null, so callers
	 * must check for null.
	 */
	public Date getDateFromString(String dt, int id) {

		try {
			SimpleDateFormat curFormater = new SimpleDateFormat(Resources.getSystem()
					.getString(id));
			return curFormater.parse(dt);

		} catch (Exception e) {
			Log.e("Error-Date", e.getMessage());
			return null;
		}
	}

	/**
	 * Builds a new SimpleDateFormat on each call, in the default locale and time zone. It returns
	 * null instead of throwing when dt does not match formatId, and it logs the error under
	 * Error-Date.
	 */
	public Date getDateFromString(String dt, String formatId) {

		try {
			SimpleDateFormat curFormater = new SimpleDateFormat(formatId);
			return curFormater.parse(dt);
		} catch (Exception e) {
			Log.e("Error-Date", e.getMessage());
			return null;
		}
	}

	/**
	 * Random (version 4) UUID in its 36-character hyphenated text form. Each call gives a new
	 * value.
	 */
	public String getUUID() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * Always returns the fixed account id "1"; nothing reads a stored value.
	 */
	public String getAccountId() {
		return "1";

	}

	/**
	 * The sync credential and last-sync accessors keep no state: the getters always return an
	 * empty string and the setters discard their input.
	 */
	public String getSyncUserName() {
		return "";
	}

	public String getSyncPassword() {
		return "";
	}

	public void setSyncUserName(String value) {
	}

	public void setSyncPassword(String value) {
	}

	public String getLastSync(String TableName) {
		return "";
	}

	public void setLastSync(String TableName, String value) {
	}

	/**
	 * Fixed host and endpoint strings. The sync and login endpoints use HTTPS, while the site URL
	 * uses plain HTTP.
	 */
	public static final String HOST = "static.appvendor.example";

	public static final String URL_SITE = "http://static.appvendor.example";
	public static final String URL_SYNC_CLIENT = "https://static.appvendor.example/services/sync-data-client";
	public static final String URL_SYNC_SERVER = "https://static.appvendor.example/services/sync-data-server";
	public static final String URL_SYNC_LOGIN = "https://static.appvendor.example/services/login";

	/**
	 * Formats with date_format_milli in the device's default time zone; no conversion to UTC
	 * happens here.
	 */
	public String getUTCFormateDateMilli(Date dt) {
		return (String) DateFormat.format(date_format_milli, dt);
	}

	/**
	 * Uses the app's date_format string resource and, like the milli variant, keeps the device's
	 * time zone.
	 */
	public String getUTCFormateDate(Date localDate, Context c) {
		return (String) DateFormat.format(c.getString(R.string.date_format),
				localDate);
	}

	/**
	 * Renders date's UTC wall-clock fields with the app pattern, then parses that text back in the
	 * default zone. The result is a Date whose local fields show UTC time. On a device at UTC+2, a
	 * 14:00 local input formats as 12:00 and parses back as 12:00 local, two hours earlier, to the
	 * precision the pattern keeps. A parse failure returns null.
	 */
	public Date convertToUTC(Date date, Context c) {
		SimpleDateFormat sourceFormat = new SimpleDateFormat(
				c.getString(R.string.date_format));
		sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String parsed = sourceFormat.format(date);
		return getDateFromString(parsed, c.getString(R.string.date_format));
	}

	/**
	 * Clears credentials through the setters above. Because those setters store nothing, this call
	 * has no lasting effect.
	 */
	public void logoutUser() {
		getInstance().setSyncUserName("");
		getInstance().setSyncPassword("");
	}

	/**
	 * Notification kind codes: 1 for a simple notification and 2 for an event.
	 */
	public static final int NOTIFY_SIMPLE = 1;
	public static final int NOTIFY_EVENT = 2;

	/**
	 * Log type ids from 0 to 6. getGBLogTypes pairs five of them with display names in its default
	 * list.
	 */
	public static final int BG = 0;
	public static final int MEDS = 1;
	public static final int FOOD = 2;
	public static final int ACT = 3;
	public static final int BP = 4;
	public static final int WT = 5;
	public static final int A1C = 6;

	/**
	 * Maps a zone id to a numeric code held as a string. It stays null until getTimeZoneValue
	 * first needs it, and package-level code can read it directly.
	 */
	Map<String, String> timeZones = null;

	/**
	 * Replaces any existing table with a new map that gives the codes 1 through 411, one per zone
	 * id. Codes follow insertion order, but the HashMap does not keep that order.
	 */
	void initTimeZones() {
		timeZones = new HashMap<String, String>();

		timeZones.put("Africa/Abidjan", "1");
		timeZones.put("Africa/Accra", "2");
		timeZones.put("Africa/Addis_Ababa", "3");
		timeZones.put("Africa/Algiers", "4");
		timeZones.put("Africa/Asmara", "5");
		timeZones.put("Africa/Bamako", "6");
		timeZones.put("Africa/Bangui", "7");
		timeZones.put("Africa/Banjul", "8");
		timeZones.put("Africa/Bissau", "9");
		timeZones.put("Africa/Blantyre", "10");
		timeZones.put("Africa/Brazzaville", "11");
		timeZones.put("Africa/Bujumbura", "12");
		timeZones.put("Africa/Cairo", "13");
		timeZones.put("Africa/Casablanca", "14");
		timeZones.put("Africa/Ceuta", "15");
		timeZones.put("Africa/Conakry", "16");
		timeZones.put("Africa/Dakar", "17");
		timeZones.put("Africa/Dar_es_Salaam", "18");
		timeZones.put("Africa/Djibouti", "19");
		timeZones.put("Africa/Douala", "20");
		timeZones.put("Africa/El_Aaiun", "21");
		timeZones.put("Africa/Freetown", "22");
		timeZones.put("Africa/Gaborone", "23");
		timeZones.put("Africa/Harare", "24");
		timeZones.put("Africa/Johannesburg", "25");
		timeZones.put("Africa/Kampala", "26");
		timeZones.put("Africa/Khartoum", "27");
		timeZones.put("Africa/Kigali", "28");
		timeZones.put("Africa/Kinshasa", "29");
		timeZones.put("Africa/Lagos", "30");
		timeZones.put("Africa/Libreville", "31");
		timeZones.put("Africa/Lome", "32");
		timeZones.put("Africa/Luanda", "33");
		timeZones.put("Africa/Lubumbashi", "34");
		timeZones.put("Africa/Lusaka", "35");
		timeZones.put("Africa/Malabo", "36");
		timeZones.put("Africa/Maputo", "37");
		timeZones.put("Africa/Maseru", "38");
		timeZones.put("Africa/Mbabane", "39");
		timeZones.put("Africa/Mogadishu", "40");
		timeZones.put("Africa/Monrovia", "41");
		timeZones.put("Africa/Nairobi", "42");
		timeZones.put("Africa/Ndjamena", "43");
		timeZones.put("Africa/Niamey", "44");
		timeZones.put("Africa/Nouakchott", "45");
		timeZones.put("Africa/Ouagadougou", "46");
		timeZones.put("Africa/Porto-Novo", "47");
		timeZones.put("Africa/Sao_Tome", "48");
		timeZones.put("Africa/Tripoli", "49");
		timeZones.put("Africa/Tunis", "50");
		timeZones.put("Africa/Windhoek", "51");
		timeZones.put("America/Adak", "52");
		timeZones.put("America/Anchorage", "53");
		timeZones.put("America/Anguilla", "54");
		timeZones.put("America/Antigua", "55");
		timeZones.put("America/Araguaina", "56");
		timeZones.put("America/Argentina/Buenos_Aires", "57");
		timeZones.put("America/Argentina/Catamarca", "58");
		timeZones.put("America/Argentina/Cordoba", "59");
		timeZones.put("America/Argentina/Jujuy", "60");
		timeZones.put("America/Argentina/La_Rioja", "61");
		timeZones.put("America/Argentina/Mendoza", "62");
		timeZones.put("America/Argentina/Rio_Gallegos", "63");
		timeZones.put("America/Argentina/Salta", "64");
		timeZones.put("America/Argentina/San_Juan", "65");
		timeZones.put("America/Argentina/San_Luis", "66");
		timeZones.put("America/Argentina/Tucuman", "67");
		timeZones.put("America/Argentina/Ushuaia", "68");
		timeZones.put("America/Aruba", "69");
		timeZones.put("America/Asuncion", "70");
		timeZones.put("America/Atikokan", "71");
		timeZones.put("America/Bahia", "72");
		timeZones.put("America/Bahia_Banderas", "73");
		timeZones.put("America/Barbados", "74");
		timeZones.put("America/Belem", "75");
		timeZones.put("America/Belize", "76");
		timeZones.put("America/Blanc-Sablon", "77");
		timeZones.put("America/Boa_Vista", "78");
		timeZones.put("America/Bogota", "79");
		timeZones.put("America/Boise", "80");
		timeZones.put("America/Cambridge_Bay", "81");
		timeZones.put("America/Campo_Grande", "82");
		timeZones.put("America/Cancun", "83");
		timeZones.put("America/Caracas", "84");
		timeZones.put("America/Cayenne", "85");
		timeZones.put("America/Cayman", "86");
		timeZones.put("America/Chicago", "87");
		timeZones.put("America/Chihuahua", "88");
		timeZones.put("America/Costa_Rica", "89");
		timeZones.put("America/Cuiaba", "90");
		timeZones.put("America/Curacao", "91");
		timeZones.put("America/Danmarkshavn", "92");
		timeZones.put("America/Dawson", "93");
		timeZones.put("America/Dawson_Creek", "94");
		timeZones.put("America/Denver", "95");
		timeZones.put("America/Detroit", "96");
		timeZones.put("America/Dominica", "97");
		timeZones.put("America/Edmonton", "98");
		timeZones.put("America/Eirunepe", "99");
		timeZones.put("America/El_Salvador", "100");
		timeZones.put("America/Fortaleza", "101");
		timeZones.put("America/Glace_Bay", "102");
		timeZones.put("America/Godthab", "103");
		timeZones.put("America/Goose_Bay", "104");
		timeZones.put("America/Grand_Turk", "105");
		timeZones.put("America/Grenada", "106");
		timeZones.put("America/Guadeloupe", "107");
		timeZones.put("America/Guatemala", "108");
		timeZones.put("America/Guayaquil", "109");
		timeZones.put("America/Guyana", "110");
		timeZones.put("America/Halifax", "111");
		timeZones.put("America/Havana", "112");
		timeZones.put("America/Hermosillo", "113");
		timeZones.put("America/Indiana/Indianapolis", "114");
		timeZones.put("America/Indiana/Knox", "115");
		timeZones.put("America/Indiana/Marengo", "116");
		timeZones.put("America/Indiana/Petersburg", "117");
		timeZones.put("America/Indiana/Tell_City", "118");
		timeZones.put("America/Indiana/Vevay", "119");
		timeZones.put("America/Indiana/Vincennes", "120");
		timeZones.put("America/Indiana/Winamac", "121");
		timeZones.put("America/Inuvik", "122");
		timeZones.put("America/Iqaluit", "123");
		timeZones.put("America/Jamaica", "124");
		timeZones.put("America/Juneau", "125");
		timeZones.put("America/Kentucky/Louisville", "126");
		timeZones.put("America/Kentucky/Monticello", "127");
		timeZones.put("America/La_Paz", "128");
		timeZones.put("America/Lima", "129");
		timeZones.put("America/Los_Angeles", "130");
		timeZones.put("America/Maceio", "131");
		timeZones.put("America/Managua", "132");
		timeZones.put("America/Manaus", "133");
		timeZones.put("America/Marigot", "134");
		timeZones.put("America/Martinique", "135");
		timeZones.put("America/Matamoros", "136");
		timeZones.put("America/Mazatlan", "137");
		timeZones.put("America/Menominee", "138");
		timeZones.put("America/Merida", "139");
		timeZones.put("America/Mexico_City", "140");
		timeZones.put("America/Miquelon", "141");
		timeZones.put("America/Moncton", "142");
		timeZones.put("America/Monterrey", "143");
		timeZones.put("America/Montevideo", "144");
		timeZones.put("America/Montreal", "145");
		timeZones.put("America/Montserrat", "146");
		timeZones.put("America/Nassau", "147");
		timeZones.put("America/New_York", "148");
		timeZones.put("America/Nipigon", "149");
		timeZones.put("America/Nome", "150");
		timeZones.put("America/Noronha", "151");
		timeZones.put("America/North_Dakota/Center", "152");
		timeZones.put("America/North_Dakota/New_Salem", "153");
		timeZones.put("America/Ojinaga", "154");
		timeZones.put("America/Panama", "155");
		timeZones.put("America/Pangnirtung", "156");
		timeZones.put("America/Paramaribo", "157");
		timeZones.put("America/Phoenix", "158");
		timeZones.put("America/Port-au-Prince", "159");
		timeZones.put("America/Port_of_Spain", "160");
		timeZones.put("America/Porto_Velho", "161");
		timeZones.put("America/Puerto_Rico", "162");
		timeZones.put("America/Rainy_River", "163");
		timeZones.put("America/Rankin_Inlet", "164");
		timeZones.put("America/Recife", "165");
		timeZones.put("America/Regina", "166");
		timeZones.put("America/Resolute", "167");
		timeZones.put("America/Rio_Branco", "168");
		timeZones.put("America/Santa_Isabel", "169");
		timeZones.put("America/Santarem", "170");
		timeZones.put("America/Santiago", "171");
		timeZones.put("America/Santo_Domingo", "172");
		timeZones.put("America/Sao_Paulo", "173");
		timeZones.put("America/Scoresbysund", "174");
		timeZones.put("America/Shiprock", "175");
		timeZones.put("America/St_Barthelemy", "176");
		timeZones.put("America/St_Johns", "177");
		timeZones.put("America/St_Kitts", "178");
		timeZones.put("America/St_Lucia", "179");
		timeZones.put("America/St_Thomas", "180");
		timeZones.put("America/St_Vincent", "181");
		timeZones.put("America/Swift_Current", "182");
		timeZones.put("America/Tegucigalpa", "183");
		timeZones.put("America/Thule", "184");
		timeZones.put("America/Thunder_Bay", "185");
		timeZones.put("America/Tijuana", "186");
		timeZones.put("America/Toronto", "187");
		timeZones.put("America/Tortola", "188");
		timeZones.put("America/Vancouver", "189");
		timeZones.put("America/Whitehorse", "190");
		timeZones.put("America/Winnipeg", "191");
		timeZones.put("America/Yakutat", "192");
		timeZones.put("America/Yellowknife", "193");
		timeZones.put("Antarctica/Casey", "194");
		timeZones.put("Antarctica/Davis", "195");
		timeZones.put("Antarctica/DumontDUrville", "196");
		timeZones.put("Antarctica/Macquarie", "197");
		timeZones.put("Antarctica/Mawson", "198");
		timeZones.put("Antarctica/McMurdo", "199");
		timeZones.put("Antarctica/Palmer", "200");
		timeZones.put("Antarctica/Rothera", "201");
		timeZones.put("Antarctica/South_Pole", "202");
		timeZones.put("Antarctica/Syowa", "203");
		timeZones.put("Antarctica/Vostok", "204");
		timeZones.put("Arctic/Longyearbyen", "205");
		timeZones.put("Asia/Aden", "206");
		timeZones.put("Asia/Almaty", "207");
		timeZones.put("Asia/Amman", "208");
		timeZones.put("Asia/Anadyr", "209");
		timeZones.put("Asia/Aqtau", "210");
		timeZones.put("Asia/Aqtobe", "211");
		timeZones.put("Asia/Ashgabat", "212");
		timeZones.put("Asia/Baghdad", "213");
		timeZones.put("Asia/Bahrain", "214");
		timeZones.put("Asia/Baku", "215");
		timeZones.put("Asia/Bangkok", "216");
		timeZones.put("Asia/Beirut", "217");
		timeZones.put("Asia/Bishkek", "218");
		timeZones.put("Asia/Brunei", "219");
		timeZones.put("Asia/Choibalsan", "220");
		timeZones.put("Asia/Chongqing", "221");
		timeZones.put("Asia/Colombo", "222");
		timeZones.put("Asia/Damascus", "223");
		timeZones.put("Asia/Dhaka", "224");
		timeZones.put("Asia/Dili", "225");
		timeZones.put("Asia/Dubai", "226");
		timeZones.put("Asia/Dushanbe", "227");
		timeZones.put("Asia/Gaza", "228");
		timeZones.put("Asia/Harbin", "229");
		timeZones.put("Asia/Ho_Chi_Minh", "230");
		timeZones.put("Asia/Hong_Kong", "231");
		timeZones.put("Asia/Hovd", "232");
		timeZones.put("Asia/Irkutsk", "233");
		timeZones.put("Asia/Jakarta", "234");
		timeZones.put("Asia/Jayapura", "235");
		timeZones.put("Asia/Jerusalem", "236");
		timeZones.put("Asia/Kabul", "237");
		timeZones.put("Asia/Kamchatka", "238");
		timeZones.put("Asia/Karachi", "239");
		timeZones.put("Asia/Kashgar", "240");
		timeZones.put("Asia/Kathmandu", "241");
		timeZones.put("Asia/Katmandu", "242");
		timeZones.put("Asia/Calcutta", "243");
		timeZones.put("Asia/Krasnoyarsk", "244");
		timeZones.put("Asia/Kuala_Lumpur", "245");
		timeZones.put("Asia/Kuching", "246");
		timeZones.put("Asia/Kuwait", "247");
		timeZones.put("Asia/Macau", "248");
		timeZones.put("Asia/Magadan", "249");
		timeZones.put("Asia/Makassar", "250");
		timeZones.put("Asia/Manila", "251");
		timeZones.put("Asia/Muscat", "252");
		timeZones.put("Asia/Nicosia", "253");
		timeZones.put("Asia/Novokuznetsk", "254");
		timeZones.put("Asia/Novosibirsk", "255");
		timeZones.put("Asia/Omsk", "256");
		timeZones.put("Asia/Oral", "257");
		timeZones.put("Asia/Phnom_Penh", "258");
		timeZones.put("Asia/Pontianak", "259");
		timeZones.put("Asia/Pyongyang", "260");
		timeZones.put("Asia/Qatar", "261");
		timeZones.put("Asia/Qyzylorda", "262");
		timeZones.put("Asia/Rangoon", "263");
		timeZones.put("Asia/Riyadh", "264");
		timeZones.put("Asia/Sakhalin", "265");
		timeZones.put("Asia/Samarkand", "266");
		timeZones.put("Asia/Seoul", "267");
		timeZones.put("Asia/Shanghai", "268");
		timeZones.put("Asia/Singapore", "269");
		timeZones.put("Asia/Taipei", "270");
		timeZones.put("Asia/Tashkent", "271");
		timeZones.put("Asia/Tbilisi", "272");
		timeZones.put("Asia/Tehran", "273");
		timeZones.put("Asia/Thimphu", "274");
		timeZones.put("Asia/Tokyo", "275");
		timeZones.put("Asia/Ulaanbaatar", "276");
		timeZones.put("Asia/Urumqi", "277");
		timeZones.put("Asia/Vientiane", "278");
		timeZones.put("Asia/Vladivostok", "279");
		timeZones.put("Asia/Yakutsk", "280");
		timeZones.put("Asia/Yekaterinburg", "281");
		timeZones.put("Asia/Yerevan", "282");
		timeZones.put("Atlantic/Azores", "283");
		timeZones.put("Atlantic/Bermuda", "284");
		timeZones.put("Atlantic/Canary", "285");
		timeZones.put("Atlantic/Cape_Verde", "286");
		timeZones.put("Atlantic/Faroe", "287");
		timeZones.put("Atlantic/Madeira", "288");
		timeZones.put("Atlantic/Reykjavik", "289");
		timeZones.put("Atlantic/South_Georgia", "290");
		timeZones.put("Atlantic/St_Helena", "291");
		timeZones.put("Atlantic/Stanley", "292");
		timeZones.put("Australia/Adelaide", "293");
		timeZones.put("Australia/Brisbane", "294");
		timeZones.put("Australia/Broken_Hill", "295");
		timeZones.put("Australia/Currie", "296");
		timeZones.put("Australia/Darwin", "297");
		timeZones.put("Australia/Eucla", "298");
		timeZones.put("Australia/Hobart", "299");
		timeZones.put("Australia/Lindeman", "300");
		timeZones.put("Australia/Lord_Howe", "301");
		timeZones.put("Australia/Melbourne", "302");
		timeZones.put("Australia/Perth", "303");
		timeZones.put("Australia/Sydney", "304");
		timeZones.put("Europe/Amsterdam", "305");
		timeZones.put("Europe/Andorra", "306");
		timeZones.put("Europe/Athens", "307");
		timeZones.put("Europe/Belgrade", "308");
		timeZones.put("Europe/Berlin", "309");
		timeZones.put("Europe/Bratislava", "310");
		timeZones.put("Europe/Brussels", "311");
		timeZones.put("Europe/Bucharest", "312");
		timeZones.put("Europe/Budapest", "313");
		timeZones.put("Europe/Chisinau", "314");
		timeZones.put("Europe/Copenhagen", "315");
		timeZones.put("Europe/Dublin", "316");
		timeZones.put("Europe/Gibraltar", "317");
		timeZones.put("Europe/Guernsey", "318");
		timeZones.put("Europe/Helsinki", "319");
		timeZones.put("Europe/Isle_of_Man", "320");
		timeZones.put("Europe/Istanbul", "321");
		timeZones.put("Europe/Jersey", "322");
		timeZones.put("Europe/Kaliningrad", "323");
		timeZones.put("Europe/Kiev", "324");
		timeZones.put("Europe/Lisbon", "325");
		timeZones.put("Europe/Ljubljana", "326");
		timeZones.put("Europe/London", "327");
		timeZones.put("Europe/Luxembourg", "328");
		timeZones.put("Europe/Madrid", "329");
		timeZones.put("Europe/Malta", "330");
		timeZones.put("Europe/Mariehamn", "331");
		timeZones.put("Europe/Minsk", "332");
		timeZones.put("Europe/Monaco", "333");
		timeZones.put("Europe/Moscow", "334");
		timeZones.put("Europe/Oslo", "335");
		timeZones.put("Europe/Paris", "336");
		timeZones.put("Europe/Podgorica", "337");
		timeZones.put("Europe/Prague", "338");
		timeZones.put("Europe/Riga", "339");
		timeZones.put("Europe/Rome", "340");
		timeZones.put("Europe/Samara", "341");
		timeZones.put("Europe/San_Marino", "342");
		timeZones.put("Europe/Sarajevo", "343");
		timeZones.put("Europe/Simferopol", "344");
		timeZones.put("Europe/Skopje", "345");
		timeZones.put("Europe/Sofia", "346");
		timeZones.put("Europe/Stockholm", "347");
		timeZones.put("Europe/Tallinn", "348");
		timeZones.put("Europe/Tirane", "349");
		timeZones.put("Europe/Uzhgorod", "350");
		timeZones.put("Europe/Vaduz", "351");
		timeZones.put("Europe/Vatican", "352");
		timeZones.put("Europe/Vienna", "353");
		timeZones.put("Europe/Vilnius", "354");
		timeZones.put("Europe/Volgograd", "355");
		timeZones.put("Europe/Warsaw", "356");
		timeZones.put("Europe/Zagreb", "357");
		timeZones.put("Europe/Zaporozhye", "358");
		timeZones.put("Europe/Zurich", "359");
		// GMT holds code 360, the same code getTimeZoneValue returns for a zone id it cannot find.
		timeZones.put("GMT", "360");
		timeZones.put("Indian/Antananarivo", "361");
		timeZones.put("Indian/Chagos", "362");
		timeZones.put("Indian/Christmas", "363");
		timeZones.put("Indian/Cocos", "364");
		timeZones.put("Indian/Comoro", "365");
		timeZones.put("Indian/Kerguelen", "366");
		timeZones.put("Indian/Mahe", "367");
		timeZones.put("Indian/Maldives", "368");
		timeZones.put("Indian/Mauritius", "369");
		timeZones.put("Indian/Mayotte", "370");
		timeZones.put("Indian/Reunion", "371");
		timeZones.put("Pacific/Apia", "372");
		timeZones.put("Pacific/Auckland", "373");
		timeZones.put("Pacific/Chatham", "374");
		timeZones.put("Pacific/Chuuk", "375");
		timeZones.put("Pacific/Easter", "376");
		timeZones.put("Pacific/Efate", "377");
		timeZones.put("Pacific/Enderbury", "378");
		timeZones.put("Pacific/Fakaofo", "379");
		timeZones.put("Pacific/Fiji", "380");
		timeZones.put("Pacific/Funafuti", "381");
		timeZones.put("Pacific/Galapagos", "382");
		timeZones.put("Pacific/Gambier", "383");
		timeZones.put("Pacific/Guadalcanal", "384");
		timeZones.put("Pacific/Guam", "385");
		timeZones.put("Pacific/Honolulu", "386");
		timeZones.put("Pacific/Johnston", "387");
		timeZones.put("Pacific/Kiritimati", "388");
		timeZones.put("Pacific/Kosrae", "389");
		timeZones.put("Pacific/Kwajalein", "390");
		timeZones.put("Pacific/Majuro", "391");
		timeZones.put("Pacific/Marquesas", "392");
		timeZones.put("Pacific/Midway", "393");
		timeZones.put("Pacific/Nauru", "394");
		timeZones.put("Pacific/Niue", "395");
		timeZones.put("Pacific/Norfolk", "396");
		timeZones.put("Pacific/Noumea", "397");
		timeZones.put("Pacific/Pago_Pago", "398");
		timeZones.put("Pacific/Palau", "399");
		timeZones.put("Pacific/Pitcairn", "400");
		timeZones.put("Pacific/Pohnpei", "401");
		timeZones.put("Pacific/Ponape", "402");
		timeZones.put("Pacific/Port_Moresby", "403");
		timeZones.put("Pacific/Rarotonga", "404");
		timeZones.put("Pacific/Saipan", "405");
		timeZones.put("Pacific/Tahiti", "406");
		timeZones.put("Pacific/Tarawa", "407");
		timeZones.put("Pacific/Tongatapu", "408");
		timeZones.put("Pacific/Truk", "409");
		timeZones.put("Pacific/Wake", "410");
		timeZones.put("Pacific/Wallis", "411");

	}

	/**
	 * Returns the device's default zone id, which is the kind of key getTimeZoneValue expects.
	 */
	public String getLocalTimeZoneName() {
		TimeZone tz = TimeZone.getDefault();
		return tz.getID();

	}

	/**
	 * Maps a zone id to its code, building the table on first use. For example, "Europe/London"
	 * and "europe/london" both give "327". An id missing from the table, such as "Asia/Kolkata"
	 * (only the older "Asia/Calcutta" is present), falls back to "360".
	 */
	public String getTimeZoneValue(String zoneName) {

		if (timeZones == null)
			initTimeZones();

		// Walks every entry instead of calling get so the key comparison can ignore case. Each
		// lookup is a linear scan over the table.
		Iterator<?> it = timeZones.entrySet().iterator();
		while (it.hasNext()) {
			@SuppressWarnings({"rawtypes" })
			Map.Entry pairs = (Map.Entry) it.next();

			String theKey = (String) pairs.getKey();
			if (theKey.equalsIgnoreCase(zoneName))
				return (String) pairs.getValue();
		}

		// Unknown ids get the GMT code.
		return "360";
	}

	/**
	 * Returns new wrap-content layout params on each call, so callers can change them freely.
	 * setMargins takes raw pixels, not dp: 2 left, 8 top, 5 right and 8 bottom.
	 */
	public LinearLayout.LayoutParams getBarButtonLayout() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(2, 8, 5, 8);
		return lp;

	}

	/**
	 * Escapes the five XML special characters. For example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;. A null argument throws.
	 */
	public String xmlSimpleEscape(String s) {
		// The ampersand is replaced first. If it came later, the & inside the entities added for
		// the other characters would be escaped again. replaceAll takes regexes, but none of these
		// five characters is special in a regex.
		return s.replaceAll("&", "&amp;").replaceAll("\"", "&quot;")
				.replaceAll("'", "&#x27;").replaceAll(">", "&gt;")
				.replaceAll("<", "&lt;");
	}

	/**
	 * Builds a folder URL from a fixed base plus the IMG_VERSION string resource. The trailing
	 * slash lets callers append a file name directly.
	 */
	public String getFBImagesURL(Context c) {
		return "http://static.appvendor.example/fb_app_images/fitness_img_v"
				+ c.getString(R.string.IMG_VERSION) + "/";
	}

	/**
	 * Uses the same IMG_VERSION resource as the image URL, so images and videos always share one
	 * version number.
	 */
	public String getFBVideoURL(Context c) {
		return "http://static.appvendor.example/fb_app_videos/fitness_video_v"
				+ c.getString(R.string.IMG_VERSION) + "/";
	}

	/**
	 * Joins elements with separator using String.valueOf, so a null element appears as "null". A
	 * null or empty iterable gives "". For example, [1, 2, 3] with ", " gives "1, 2, 3".
	 */
	public String join(Iterable<? extends Object> elements,
			CharSequence separator) {

		StringBuilder builder = new StringBuilder();

		if (elements != null) {
			Iterator<? extends Object> iter = elements.iterator();
			// The first element is appended before the loop so separators appear only between
			// elements, never at the start or end.
			if (iter.hasNext()) {
				builder.append(String.valueOf(iter.next()));
				while (iter.hasNext()) {
					builder.append(separator).append(String.valueOf(iter.next()));
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Opens strName relative to the app's assets folder and decodes it. A missing file yields null
	 * after the stack trace is printed.
	 */
	public Bitmap getBitmapFromAsset(String strName, Context c)
	{
		AssetManager assetManager = c.getAssets();
		Bitmap bitmap;
		try {
			InputStream istr = assetManager.open(strName);
			// decodeStream itself returns null when the bytes are not a decodable image, so
			// callers get null in that case as well.
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}  
	
	/**
	 * Same decoding as getBitmapFromAsset, but img is resolved inside the
	 * images/fitness_thumbnail_v2 asset folder. img should be a bare file name.
	 */
	public Bitmap getExerciceThumbnailFromAsset(String img, Context c)
	{
		AssetManager assetManager = c.getAssets();
		Bitmap bitmap;
		String path = "images/fitness_thumbnail_v2/" + img; 
		
		try {
			InputStream istr = assetManager.open(path);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}  
	
	/**
	 * Ignores the context and always returns the platform default typeface.
	 */
	public Typeface getFont(Context c)
	{	
		return Typeface.DEFAULT;
	}
	
	/**
	 * Pounds to kilograms. For example, 150 lbs × 0.45359236 gives about 68.04 kg.
	 */
	public float lbs_kgs(float value) {
		return value * 0.45359236F;
	}

	/**
	 * Kilograms to pounds. For example, 80 kg gives about 176.37 lbs. The factor is the float
	 * reciprocal of the one in lbs_kgs, so a round trip can differ in the last float digit.
	 */
	public float kgs_lbs(float value) {
		return value * 2.2046225F;
	}

	/**
	 * Blood glucose mg/dL to mmol/L using the factor 18. For example, 180 gives 10.0 and 120 gives
	 * about 6.667. The result is not rounded.
	 */
	public float mgdL_mmolL(float value) {
		return (value / 18);
	}

	/**
	 * mmol/L to mg/dL, rounded to a whole number. For example, 5.5 gives 99 and 6.1 gives 109.8,
	 * which rounds to 110.
	 */
	public float mmolL_mgdL(float value) {
		return (Math.round(value * 18));
	}

	/**
	 * Centimetres to inches using 2.54 cm per inch.
	 */
	public float cms_inch(float value) {
		return (value / (float) 2.54);
	}

	public float inch_cms(float value) {
		return (value * (float) 2.54);
	}

	/**
	 * Fahrenheit to Celsius. The cast makes 5/9 a float division; plain integer 5/9 would be 0.
	 * For example, 98.6 gives 37.0.
	 */
	public float f_c(float value) {
		return (value - 32) * ((float) 5 / 9);
	}

	/**
	 * Celsius to Fahrenheit. For example, 37 × 1.8 + 32 gives 98.6.
	 */
	public float c_f(float value) {
		return ((value * (float) 1.8) + 32);
	}

	/**
	 * Uses the same feet and inch split as cms_feet_string and then parses that text as a float.
	 */
	public float cms_feet(float value) {
		float val = cms_inch(value);
		int feet = Math.round(val) / 12;
		int inch =  Math.round(val) % 12;
		return Float.parseFloat(String.format("%d.%d", feet, inch));
	}

	/**
	 * Converts cm to inches, rounds, and splits the result into feet and remaining inches (0 to
	 * 11). For example, 178 cm is about 70.08 in, which rounds to 70 and is written as "5.10".
	 * String.format uses the default locale.
	 */
	public String cms_feet_string(float value) {
		float val = cms_inch(value);
		int feet = Math.round(val) / 12;
		int inch =  Math.round(val) % 12;
		return String.format("%d.%d", feet, inch);
	}

	/**
	 * Reverse of cms_feet_string: the text before the dot is feet and the text after it is whole
	 * inches. For example, "5.10" gives 70 in, or 177.8 cm. A value with no dot throws
	 * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
	 */
	public float feet_cms(String value) {

		String[] split = value.split("\\.");
		float inches = (Integer.parseInt(split[0]) * 12)
				+ Integer.parseInt(split[1]);
		return inch_cms(inches);
	}
	
	/**
	 * Minutes to hours. For example, 90 gives 1.5.
	 */
	public float mins_hours(float value)
	{
		return value /60;
	}
	
	/**
	 * Hours to minutes. For example, 1.5 gives 90.
	 */
	public float hours_mins(float value)
	{
		return value * 60;
	}
	
	/**
	 * Kilometres to miles. For example, 10 km gives about 6.21 mi.
	 */
	public float kms_miles(float value) {
		return value * 0.6213712F;
	}

	/**
	 * Miles to kilometres using the exact 1.609344 factor.
	 */
	public float miles_kms(float value) {
		return value * 1.609344F;
	}

	/**
	 * Metres to yards. For example, 100 m gives about 109.36 yd.
	 */
	public float meter_yards(float value) {
		return value * 1.0936133F;
	}

	/**
	 * Yards to metres using the exact 0.9144 factor.
	 */
	public float yards_meter(float value) {
		return value * 0.9144F;
	}

	/**
	 * Speed uses the same factors as distance, because km/h to mph scales exactly like km to
	 * miles.
	 */
	public float kmhr_mihr(float value) {
		return value * 0.6213712F;
	}

	public float mihr_kmhr(float value) {
		return value * 1.609344F;
	}

	/**
	 * Stored database version as a float. It is 0 until setCurrentDBVersion runs. Mode 0 is
	 * MODE_PRIVATE.
	 */
	public float getCurrentDBVersion(Context c) {
		float unit=0;
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getFloat("currentDBVersion", 0.0f);
		return unit;
	}

	/**
	 * commit() writes synchronously. Its boolean success result is ignored here and in every
	 * setter in this class.
	 */
	public void setCurrentDBVersion(Context c, float value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putFloat("currentDBVersion", value);
		editor.commit();
	}

	/**
	 * Stored app version code. It is 1 until a value is written.
	 */
	public int getCurrentVersionCode(Context c) {
		int unit=0;
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getInt("currentAppCode", 1);
		return unit;
		
	}

	public void setCurrentVersionCode(Context c, int value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putInt("currentAppCode", value);
		editor.commit();
	}

	/**
	 * Stored fitness image version. It is 0 until a value is written.
	 */
	public float getFitnessImagesVersion(Context c) {
		float unit=0;
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getFloat("fitnessImagesVersion", 0f);
		return unit;
		
	}

	public void setFitnessImagesVersion(Context c, float value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putFloat("fitnessImagesVersion", value);
		editor.commit();
	}
	
	/**
	 * Stored as a float flag, not a boolean. It reads as 1 until a value is written.
	 */
	public float getDeleteImages(Context c) {
		float unit=1;
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getFloat("fitnessDeleteImages", 1f);
		return unit;
		
	}

	public void setDeleteImages(Context c, float value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putFloat("fitnessDeleteImages", value);
		editor.commit();
	}
	
	
	
	/**
	 * The initial true is always overwritten, so this returns false until setWelcomePage stores a
	 * value.
	 */
	public boolean getWelcomePage(Context c) {
		boolean unit=true;
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getBoolean("welcomePage", false);
		return unit;
		
	}

	public void setWelcomePage(Context c, boolean value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putBoolean("welcomePage", value);
		editor.commit();
	}
	
	
	/**
	 * Weight unit string, "lbs" by default. getTargetWeight and setTargetWeight compare it to
	 * "lbs" ignoring case.
	 */
	public String getWeightUnits(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("wunits", "lbs");
		return unit;
		
	}

	public void setWeightUnits(Context c, String value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("wunits", value);
		editor.commit();
	}
	
	/**
	 * Length unit string, "cm" by default.
	 */
	public String getLengthUnits(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("lunits", "cm");
		return unit;
		
	}

	public void setLengthUnits(Context c, String value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("lunits", value);
		editor.commit();
	}
	
	/**
	 * Name of the selected body metric, "Weight" by default.
	 */
	public String getSelectedBodyMetric(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("selectedBodyMetrics", "Weight");
		return unit;
		
	}

	public void setSelectedBodyMetric(Context c, String value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("selectedBodyMetrics", value);
		editor.commit();
	}
	
	
	/**
	 * Distance unit string, "kms" by default.
	 */
	public String getDistanceUnits(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("distanceunits", "kms");
		return unit;
		
	}

	/**
	 * This setter and the duration, speed and elevation setters take the value first and the
	 * Context second, the reverse of the other setters.
	 */
	public void setDistanceUnits(String unit, Context c) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("distanceunits", unit);
		editor.commit();
	}
	
	/**
	 * Duration unit string, "mins" by default.
	 */
	public String getDurationUnits(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("durationunits", "mins");
		return unit;
		
	}

	public void setDurationUnits(String unit, Context c) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("durationunits", unit);
		editor.commit();
	}
	
	/**
	 * Speed unit string, "km/hr" by default.
	 */
	public String getSpeedUnits(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("speedunits", "km/hr");
		return unit;
		
	}

	public void setSpeedUnits(String unit, Context c) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("speedunits", unit);
		editor.commit();
	}
	
	/**
	 * Elevation unit string, "meter" by default.
	 */
	public String getElevationUnits(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("elevationunits", "meter");
		return unit;
		
	}

	public void setElevationUnits(String unit, Context c) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("elevationunits", unit);
		editor.commit();
	}
	
	
	/**
	 * The stored value is always kilograms, 80 when absent. It is converted to pounds on read when
	 * the weight unit is lbs. With both defaults in place, the result is 80 × 2.2046225, about
	 * 176.37.
	 */
	public float getTargetWeight(Context c) {
		float value=80f;
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		value = GBSettings.getFloat("targetWeight", 80f);
		if(getWeightUnits(c).equalsIgnoreCase("lbs"))
			value = kgs_lbs(value);
		return value;
		
	}

	/**
	 * Takes the value in the current weight unit and stores it in kilograms, so switching units
	 * later does not change the stored target. For example, 176 entered in lbs is stored as about
	 * 79.83.
	 */
	public void setTargetWeight(Context c, float value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		
		editor.putFloat("targetWeight",getWeightUnits(c).equalsIgnoreCase("lbs")?lbs_kgs(value):value);
		
		editor.commit();
	}

	/**
	 * Systolic upper limit, 120 when unset. The int is returned boxed as an Integer.
	 */
	public Integer getSysUpper(Context c) {
		 
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		return GBSettings.getInt("sysUpper", 120);

	}

	/**
	 * Stores the systolic upper limit read by getSysUpper.
	 */
	public void setSysUpper(Context c, int val) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putInt("sysUpper", val);
		editor.commit();
	}

	/**
	 * Systolic lower limit, 80 when unset.
	 */
	public Integer getSysLower(Context c) {
		 
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		return GBSettings.getInt("sysLower", 80);

	}

	public void setSysLower(Context c, int val) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putInt("sysLower", val);
		editor.commit();
	}

	/**
	 * Diastolic upper limit, 120 when unset.
	 */
	public Integer getDiaUpper(Context c) {
		 
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		return GBSettings.getInt("diaUpper", 120);

	}

	public void setDiaUpper(Context c, int val) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putInt("diaUpper", val);
		editor.commit();
	}
	
	/**
	 * Diastolic lower limit, 80 when unset.
	 */
	public Integer getDiaLower(Context c) {
		 
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		return GBSettings.getInt("diaLower", 80);

	}

	public void setDiaLower(Context c, int val) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putInt("diaLower", val);
		editor.commit();
	}
	
	/**
	 * Heart-rate upper limit, 120 when unset.
	 */
	public Integer getHrUpper(Context c) {
		 
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		return GBSettings.getInt("hrUpper", 120);

	}

	public void setHrUpper(Context c, int val) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putInt("hrUpper", val);
		editor.commit();
	}
	
	
	/**
	 * Heart-rate lower limit, 80 when unset.
	 */
	public Integer getHrLower(Context c) {
		 
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		return GBSettings.getInt("hrLower", 80);

	}

	public void setHrLower(Context c, int val) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putInt("hrLower", val);
		editor.commit();
	}
	

	/**
	 * Returns the last millisecond of currentDate's calendar day in the default zone. It moves to
	 * the next day, sets the time to midnight, and subtracts 1 ms. For example, a 15:20 input
	 * gives 23:59:59.999 of the same day. A null date or any other failure returns the current
	 * time instead.
	 */
	public Date getToDate(Date currentDate, Context c) {
		Date toDate;
		try {
			Date d = addDays(currentDate, 1);
			Calendar returnVal = Calendar.getInstance();
			returnVal.setTime(d);
			returnVal.set(Calendar.HOUR_OF_DAY, 0);
			returnVal.set(Calendar.MINUTE, 0);
			returnVal.set(Calendar.SECOND, 0);
			returnVal.set(Calendar.MILLISECOND, 0);
			toDate = returnVal.getTime();
			// Subtracting one millisecond keeps the end bound inside the day, so callers can
			// compare it inclusively without catching the next midnight.
			toDate = new Date(toDate.getTime() - 1);

			return toDate;
		} catch (Exception ex) {
			toDate = new Date();
			return toDate;
		}
	}

	/**
	 * Moves toDate by days units of the kind named in dateType: "D" for days, "M" for months or
	 * "Y" for years, ignoring case. days is added as given, so a negative count is needed to go
	 * back. Any other dateType returns toDate unchanged. A null dateType throws.
	 */
	public Date getFromDate(Date toDate, String dateType, Integer days) {
		Date fromDate;
		if (dateType.equalsIgnoreCase("D")) {
			fromDate = addDays(toDate, days);
		} else if (dateType.equalsIgnoreCase("M")) {
			fromDate = addMonths(toDate, days);
		} else if (dateType.equalsIgnoreCase("Y")) {
			fromDate = addYears(toDate, days);
		} else {
			fromDate = toDate;
		}

		return fromDate;
	}

	/**
	 * Day of the month, starting at 1, in the default zone.
	 */
	public Integer getDayFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Month from Calendar, which counts from 0, so January is 0 and December is 11.
	 */
	public Integer getMonthFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * Calendar.add clamps the day when the target month is shorter. For example, the 31st plus one
	 * month lands on that month's last day.
	 */
	public Date addMonths(Date date, Integer months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}

	/**
	 * Adds calendar days, not 24-hour blocks, so the wall-clock time stays the same across a
	 * daylight-saving change.
	 */
	public Date addDays(Date date, Integer days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		return c.getTime();

	}

	/**
	 * Calendar clamps as well: a leap day plus one year lands on the 28th.
	 */
	public Date addYears(Date date, Integer years) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.YEAR, years);
		return c.getTime();

	}

	/**
	 * Scales dp by the screen density and truncates toward zero. For example, 10 dp at density 1.5
	 * gives 15 px, and 3 dp at 1.5 gives 4 px.
	 */
	public int convertToPixels(int dip, Context c) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, c.getResources().getDisplayMetrics());
	}

	/**
	 * Reads the stored date as epoch milliseconds. When the key is missing, or a read under this
	 * key throws (for example, if it was stored with another type), it returns the current time.
	 */
	public Date getNELogDate(Context c) {
		Date Dt;
		Long Dtval;
		try {
			SharedPreferences GBSettings = c.getSharedPreferences(c
					.getString(R.string.PREFS_NAME), 0);
			Dtval = GBSettings.getLong("NELogDate", new Date().getTime());
			Dt = new Date(Dtval);
		} catch (Exception e) {
			Dt = new Date();
		}
		return Dt;
	}

	/**
	 * Stores the date as epoch milliseconds, the form getNELogDate reads back. A null date throws.
	 */
	public void setNELogDate(Date NEDate, Context c) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putLong("NELogDate", NEDate.getTime());
		editor.commit();
	}

	/**
	 * Labels the stored date relative to now. All three values are end-of-day instants, so equal
	 * days compare as exactly equal.
	 */
	public String getNEDateString(Context c) {
		String DateString;
		Date NEDate = getToDate(getNELogDate(c), c);
		Date today = getToDate(new Date(), c);
		Date yesterday = addDays(getToDate(new Date(), c), -1);
		// For example, a stored date of yesterday at 09:00 normalizes to yesterday at
		// 23:59:59.999. That equals today's end minus one day, so it gives "Yesterday". Older
		// dates use a pattern such as "Monday, Mar 04".
		if (NEDate.compareTo(today) == 0) {
			DateString = "Today";
		} else if (NEDate.compareTo(yesterday) == 0) {
			DateString = "Yesterday";
		} else {
			DateString = getFormatedDateString(NEDate, "EEEE, MMM dd");
		}

		return DateString;
	}

	/**
	 * True only when an active network exists and reports both available and connected. With no
	 * active network, it returns false.
	 */
	public boolean checkInternetConnection(Context c) {
		ConnectivityManager conMgr = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {

			return false;
		}

	}

	/**
	 * Returns 0.0 for text that is not a number, so 0 and bad input look the same. A null string
	 * throws NullPointerException, because only NumberFormatException is caught.
	 */
	public Float tryParseFloat(String s) {
		float value;
		try {
			value = Float.parseFloat(s);
			return value;
		} catch (NumberFormatException e) {
			return 0.0f;
		}
	}
	
	/**
	 * Checks parseability by trying the parse. Like tryParseFloat, a null string throws
	 * NullPointerException instead of returning false.
	 */
	public boolean isFloat(String s) {
        try {
            Float.parseFloat(s);
        } catch(NumberFormatException e) {
            return false;
        }
        return true;
    }
	
	
	/**
	 * Blood glucose unit string, "mg/dL" by default.
	 */
	public String getBGUnits(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("bgunits", "mg/dL");
		return unit;
		
	}

	public void setBGUnits(Context c, String value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("bgunits", value);
		editor.commit();
	}
	
	/**
	 * Height unit system for the weight tracker, "SI" by default.
	 */
	public String getWTHeightUnits(Context c) {
		String unit="";
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		unit = GBSettings.getString("WTHunits", "SI");
		return unit;
		
	}

	public void setWTHeightUnits(Context c, String value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putString("WTHunits", value);
		editor.commit();
	}
	
	
	/**
	 * Returns the stored profile JSON. When nothing is stored, it returns a default profile: the
	 * 01-01-2000 birth date, male, zero height and weight, and empty emails.
	 */
	public GB_MyInfoPreferences getGBMyInfo(Context c) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		
		GB_MyInfoPreferences x = new GB_MyInfoPreferences();
		x.DOB="01-01-2000";
		x.gender = "Male";
		x.height=0;
		x.weight =0;
		x.myEmail = "";
		x.email ="";
		x.docEmail ="";
		
		 // The default is serialized to JSON so that stored and default values go through the same
		 // fromJson path below.
		 Gson gson = new Gson();
		 String json = gson.toJson(x);
		 
		String value = GBSettings.getString("bgmyinfo",json);
		return gson.fromJson(value, GB_MyInfoPreferences.class);

	}

	/**
	 * Overwrites the whole profile with value serialized by Gson. There is no merge with fields
	 * already stored.
	 */
	public void setGBMyInfo(Context c, GB_MyInfoPreferences value) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		
		
		Gson gson = new Gson();
		String json = gson.toJson(value);
		
		
		editor.putString("bgmyinfo", json);
		editor.commit();
	}
	
	/**
	 * Returns the stored log types, or when none are stored, five defaults: BG, Meds, Food,
	 * Activity and A1C with their ids. Each call returns a new list.
	 */
	public ArrayList<GBLogType> getGBLogTypes(Context c) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		
		ArrayList<GBLogType> data = new ArrayList<GBLogType>();
		data.add(new GBLogType("BG",BG));
		data.add(new GBLogType("Meds",MEDS));
		data.add(new GBLogType("Food",FOOD));
		data.add(new GBLogType("Activity",ACT));
		data.add(new GBLogType("A1C",A1C));
		
		
		 Gson gson = new Gson();
		 String json="";
		 
		 // log types are stored as JSON objects separated by '#'
		 for(GBLogType logTypes:data)
		 {
			 // Each entry becomes one JSON object followed by '#'. The '#' after the last entry is
			 // cut off below.
			 json +=gson.toJson(logTypes)+"#";
		 }
		 
		 // Removes the trailing separator so that splitting does not leave an empty final element.
		 json = json.substring(0,json.length()-1);
		 
		String value = GBSettings.getString("bglogType",json);
		
		
		
		// Splits on '#' to recover one JSON object per entry. A name that contains '#' would be
		// split in the middle, so names must not contain it.
		String[] x = value.split("#");
		ArrayList<GBLogType> data1 = new ArrayList<GBLogType>();
		for(int i=0;i<x.length;i++)
		{
			data1.add(gson.fromJson(x[i], GBLogType.class));
		}
		
		
		return data1;

	}

	/**
	 * Stores the list in the same '#'-separated JSON form that getGBLogTypes reads back. data must
	 * not be empty, or substring(0, -1) throws.
	 */
	public void setGBLogTypes(Context c, ArrayList<GBLogType> data) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		
		
		Gson gson = new Gson();
		String json = "";
		for(GBLogType logTypes:data)
		{
			json +=gson.toJson(logTypes)+"#";
		}
		
		// Drops the final '#' so the stored string matches the default form built in
		// getGBLogTypes.
		json = json.substring(0,json.length()-1);
		
		editor.putString("bglogType", json);
		editor.commit();
	}
	
	/**
	 * Counts the body measurements present in dataLog, from 0 up to 10. Most fields count only
	 * when above zero, but dress_size also counts when it is zero. dress_size and body_fat are
	 * objects unboxed with intValue(), so a null in either throws.
	 */
	public int  getBodyMetricCount(DataLogWTTracker dataLog)
	{
		int i=0;
		if(dataLog.abdomen>0)i++;
		if(dataLog.calf>0)i++;
		if(dataLog.arms>0)i++;
		if(dataLog.chest>0)i++;
		if(dataLog.dress_size.intValue()>=0)i++;
		if(dataLog.hip>0)i++;
		if(dataLog.neck>0)i++;
		if(dataLog.thigh>0)i++;
		if(dataLog.waist>0)i++;
		if(dataLog.body_fat.intValue()>0)i++;
		return i;
	}
	
	
	/**
	 * Rebuilds the same intent the create methods use, with the same receiver class and the same
	 * uuid data URI. This lets AlarmManager find and remove the matching alarm.
	 */
	public void cancelNotification(GBNotifications dataLog, Context c)
	{
		Intent notificationIntent = new Intent(c, GB_NotificationReciever.class);
		
		Bundle b = new Bundle();
		b.putString("text", dataLog.notification_text);
		b.putString("uuid", dataLog.uuid);
		b.putString("sound", dataLog.notification_sound);
		
		notificationIntent.putExtras(b);

		// Intent matching compares the data URI but not the extras. Because every alarm here uses
		// request code 0, this per-uuid URI is what keeps one reminder's alarm apart from
		// another's.
		Uri dataUri = Uri.withAppendedPath(Uri.parse("myapp://myapp/Id/#"),dataLog.uuid);
		notificationIntent.setData(dataUri);
		 
		// FLAG_CANCEL_CURRENT drops any existing matching PendingIntent before making this one.
		// FLAG_IMMUTABLE declares mutability, which newer Android versions require.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c,0, 
		  notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		
		
		String am = Context.ALARM_SERVICE;
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(am);
		// delete existing alarm
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Schedules a one-time wake-up alarm at notification_time. A time already in the past
	 * schedules nothing, and no error is reported. Rescheduling the same uuid replaces the earlier
	 * alarm.
	 */
	public void createTimeBasedNotification(GBNotifications dataLog, Context c)
	{
		// get set alarm time in millis
		
		long when = dataLog.notification_time.getTime();
		Date current = new Date();
		// The check uses >= so a time equal to now still schedules. Anything earlier is skipped
		// instead of firing at once.
		if(when>=current.getTime())
		{
		Intent notificationIntent = new Intent(c, GB_NotificationReciever.class);
	
		Bundle b = new Bundle();
		b.putString("text", dataLog.notification_text);
		b.putString("uuid", dataLog.uuid);
		b.putString("sound", dataLog.notification_sound);

		notificationIntent.putExtras(b);

		Uri data = Uri.withAppendedPath(Uri.parse("myapp://myapp/Id/#"),dataLog.uuid);
		notificationIntent.setData(data);

		// Uses request code 0 and the uuid data URI, just like cancelNotification, so the two
		// calls build matching PendingIntents.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(c,0, 
		  notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		
		String am = Context.ALARM_SERVICE;
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(am);
		
		// RTC_WAKEUP treats when as wall-clock epoch milliseconds and wakes the device when the
		// alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
		}
		
	}
	
	/**
	 * Schedules an alarm that repeats every 7 days on the weekday given by repeat, at the hour and
	 * minute of notification_time. The values 1 through 7 map to Monday through Sunday. Any other
	 * value also picks Sunday.
	 */
	public void createRepeatingNotification(GBNotifications dataLog, Context c)
	{
		int day=1;
		// The notification values start the week on Monday (1 to 7), while Calendar constants
		// start at Sunday = 1, so each case maps the value explicitly.
		switch (dataLog.repeat)
		{
		case 1:
			day = Calendar.MONDAY;
			break;
		case 2:
			day = Calendar.TUESDAY;
			break;
		case 3:
			day = Calendar.WEDNESDAY;
			break;
		case 4:
			day = Calendar.THURSDAY;
			break;
		case 5:
			day = Calendar.FRIDAY;
			break;
		case 6:
			day = Calendar.SATURDAY;
			break;
		case 7:
			day = Calendar.SUNDAY;
			break;
		default:
			day = Calendar.SUNDAY;
			break;
		}
		
		
		
		// get alarm time in millis
		Calendar calendar = Calendar.getInstance();
		// Sets the weekday within the current calendar week and then the time of day with seconds
		// cleared. The result can land earlier than now, which is handled below.
		calendar.set(Calendar.DAY_OF_WEEK, day);
		calendar.set(Calendar.HOUR_OF_DAY, dataLog.notification_time.getHours());
		calendar.set(Calendar.MINUTE, dataLog.notification_time.getMinutes());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		long when = calendar.getTimeInMillis();
		
		Date current = new Date();
		// A moment already past moves forward one week. For example, a Monday 08:00 reminder set
		// on Wednesday first lands on this week's Monday, so it is pushed to next Monday.
		if(when<current.getTime())
			when+=DateUtils.WEEK_IN_MILLIS; // add week
		
		Intent notificationIntent = new Intent(c, GB_NotificationReciever.class);
	
		Bundle b = new Bundle();
		b.putString("text", dataLog.notification_text);
		b.putString("uuid", dataLog.uuid);
		b.putString("sound", dataLog.notification_sound);

		notificationIntent.putExtras(b);
		
		Uri data = Uri.withAppendedPath(Uri.parse("myapp://myapp/Id/#"),dataLog.uuid);
		notificationIntent.setData(data);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(c,0, 
		  notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		//AlarmManager
		String am = Context.ALARM_SERVICE;
		AlarmManager alarmManager = (AlarmManager) c.getSystemService(am);
		
		// The first alarm fires at when, and later ones follow every WEEK_IN_MILLIS. The same uuid
		// URI lets cancelNotification stop the whole series.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, when, DateUtils.WEEK_IN_MILLIS, pendingIntent);
		
	}
	
	
	/**
	 * Upper blood glucose limit. When unset, the default is 120 mg/dL converted to mmol/L, about
	 * 6.667. The stored value is returned exactly as setBGUpper saved it, with no unit conversion
	 * on read.
	 */
	public float getBGUpper(Context c) {
		 
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		return GBSettings.getFloat("bgUpper", Globals.getInstance().mgdL_mmolL(120));

	}

	/**
	 * Stores val exactly as given. The caller decides the unit, unlike setTargetWeight, which
	 * converts.
	 */
	public void setBGUpper(Context c, float val) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putFloat("bgUpper", val);
		editor.commit();
	}
	
	/**
	 * Lower blood glucose limit. When unset, the default is 80 mg/dL converted to mmol/L, about
	 * 4.444.
	 */
	public float getBGLower(Context c) {
		 
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		return GBSettings.getFloat("bgLower", Globals.getInstance().mgdL_mmolL(80));

	}

	/**
	 * Stores val exactly as given, read back by getBGLower.
	 */
	public void setBGLower(Context c, float val) {
		SharedPreferences GBSettings = c.getSharedPreferences(c
				.getString(R.string.PREFS_NAME), 0);
		SharedPreferences.Editor editor = GBSettings.edit();
		editor.putFloat("bgLower", val);
		editor.commit();
	}



}
