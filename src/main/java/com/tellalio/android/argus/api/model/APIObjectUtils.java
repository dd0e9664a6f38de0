package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.DeviceIdServiceImpl;
import com.tellalio.android.argus.utils.Log;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This is not bean object, but utility class.
 */
public final class APIObjectUtils
{
    /** Short log tag for logging. */
    private static final String LOG_TAG = "APIObjectUtils";

    /**
     * This shared share will be used to create device specific remoteid prefix.
     */
    private static volatile String sDeviceSerialId;

    /**
     * This method generates a unique device specific valid prefix which can be used for generating remoteids on client
     * side. The returned string will be always same no matter how many times this method is called.
     * <br>
     * Note that the the string will not contain any colon.
     * 
     * @return base64 encoded prefix string
     */
    public static String getDeviceSpecificRemoteIdPrefix()
    {
        // Double-checked locking on the volatile field computes the prefix once per process, and
        // later calls skip the lock. If computing it throws, the field stays null, this call
        // returns null and the next call tries again.
        if(sDeviceSerialId == null)
        {
            synchronized(CheckIn.class)
            {
                if(sDeviceSerialId == null)
                {
                    try
                    {
                        DeviceIdServiceImpl idService = new DeviceIdServiceImpl();
                        String uuid = idService.getUUID();
                        if(uuid == null)
                        {
                            uuid = "unknown";
                        }

                        String serialCode = Build.SERIAL;
                        if(serialCode == null)
                        {
                            serialCode = "unknown";
                        }

                        // Both parts are hashed together, so the prefix changes if either the
                        // device id or the serial changes.
                        String dateString = uuid + ":" + serialCode;

                        MessageDigest mdEnc = MessageDigest.getInstance("SHA-1");
                        mdEnc.update(dateString.getBytes("UTF-8"));
                        // SHA-1 gives 20 bytes. Unpadded URL-safe Base64 turns them into 27
                        // characters from A-Z, a-z, 0-9, '-' and '_', which is why the prefix
                        // never holds a colon.
                        sDeviceSerialId = Base64.encodeToString(mdEnc.digest(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_CLOSE);
                    }
                    catch(Throwable exc)
                    {
                        Log.e(LOG_TAG, "Exception will creating remoteid device specific prefix!", exc);
                    }
                }
            }
        }
        return sDeviceSerialId;
    }

    /**
     * The steps id joins the device prefix and the given timestamp, as prefix + "_" +
     * 1500000000000. Once the prefix is set, the same timestamp always gives the same id on this
     * device.
     */
    public static String generateStepsRemoteId(long timestamp)
    {
        return getDeviceSpecificRemoteIdPrefix() + "_" + timestamp;
    }


    /**
     * This method generates a new remote id considering current system time.
     * 
     * @return a new unique remote id usable for check-ins
     */
    public static String generateNewRemoteId()
    {
        String remoteId = null;
        try
        {
            String prefixRemoteId = getDeviceSpecificRemoteIdPrefix();
            String postfixRemoteId;
            // The 16 bytes hold wall-clock milliseconds followed by the nanosecond counter, so two
            // calls within the same millisecond still differ. Unpadded Base64 makes them 22
            // characters, giving ids of 27 + 1 + 22 = 50 characters.
            ByteBuffer bb = ByteBuffer.allocate(16);
            bb.putLong(System.currentTimeMillis());
            bb.putLong(System.nanoTime());
            postfixRemoteId = Base64.encodeToString(bb.array(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_CLOSE);
            remoteId = prefixRemoteId + "-" + postfixRemoteId;
        }
        catch(Throwable exc)
        {
            Log.e(LOG_TAG, "Exception will creating remoteid!", exc);
        }
        // Null only when something inside the try block throws.
        return remoteId;
    }

    /**
     * Obtains the oldest check-in from provided collection.
     * 
     * @return the oldest check-in object or null if source is null or empty
     * 
     * @param <T>
     *        the check-in type
     * @param checkins
     *        source checkin collection
     */
    public static <T extends ICheckIn> T getOldestCheckIn(List<T> checkins)
    {
        T oldestCheckIn = null;
        if(checkins != null && !checkins.isEmpty())
        {
            // A single element is returned without reading its timestamp. On ties the earliest
            // element in list order wins, because the comparison is strict.
            if(checkins.size() > 1)
            {
                for(T checkin : checkins)
                {
                    if(oldestCheckIn == null || checkin.getTimeStamp() < oldestCheckIn.getTimeStamp())
                    {
                        oldestCheckIn = checkin;
                    }
                }
            }
            else
            {
                oldestCheckIn = checkins.get(0);
            }
        }
        return oldestCheckIn;
    }

    /**
     * Obtains the newest check-in from provided collection.
     * 
     * @return the newest check-in object or null if source is null or empty
     * @param <T>
     *        the generic type
     * @param checkins
     *        source checkin collection
     */
    public static <T extends ICheckIn> T getNewestCheckIn(List<T> checkins)
    {
        T newestCheckIn = null;
        if(checkins != null && !checkins.isEmpty())
        {
            if(checkins.size() > 1)
            {
                for(T checkin : checkins)
                {
                    // This uses the same strict comparison, so the first of several equal newest
                    // timestamps wins.
                    if(newestCheckIn == null || checkin.getTimeStamp() > newestCheckIn.getTimeStamp())
                    {
                        newestCheckIn = checkin;
                    }
                }
            }
            else
            {
                newestCheckIn = checkins.get(0);
            }
        }
        return newestCheckIn;
    }

    /**
     * Creates a photos list with a single entry holding the provided uri under "href".
     * 
     * @param uri
     *        the photo uri
     * @return a new photos list or null if input is null
     */
    public static final List<HashMap<String, Object>> createPhotoJsonObject(Uri uri)
    {
        List<HashMap<String, Object>> result = null;
        if(uri != null)
        {
            result = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> linkMap = new HashMap<>();
            // This produces [{"href": uri}], the shape that getPhotoUri and getPhotoUris read
            // back.
            linkMap.put("href", uri.toString());
            result.add(linkMap);
        }
        return result;
    }

    /**
     * Extracts photo uri from check-in. Only the first element of photo list is returned.
     *
     * @param checkIn the checkin with photo uri or null
     * @return first photo uri or null
     */
    public static String getPhotoUri(ICheckIn checkIn)
    {
        String photoUri = null;
        if(checkIn != null && checkIn.containsProperty("photos"))
        {
            List<HashMap<String, Object>> pictures = checkIn.getPropertyAsList("photos");
            if(pictures != null && pictures.size() > 0)
            {
                // Only the first entry is read. Later entries are ignored even when this one has
                // no href.
                photoUri = (String)pictures.get(0).get("href");

                if(photoUri == null)
                {
                    Log.w(LOG_TAG, "Could not read valid uri - \"href\" property is null!");
                }
            }
            else
            {
                Log.w(LOG_TAG, "Could not read valid uri - photos list is empty!");
            }
        }
        return photoUri;
    }
    
    /**
     * Extracts photo uris from check-in.
     * 
     * @param checkIn
     *        the checkin with photo uri or null
     * @return all parsable photo uris or null
     */
    public static Uri[] getPhotoUris(ICheckIn checkIn)
    {
        Uri[] photoUris = null;
        if(checkIn != null && checkIn.containsProperty("photos"))
        {
            List<HashMap<String, Object>> pictures = checkIn.getPropertyAsList("photos");
            if(pictures != null && pictures.size() > 0)
            {
                List<Uri> uris = new LinkedList<Uri>();
                for(HashMap<String, Object> picture : pictures)
                {
                    // Entries with a null href, or an href that fails to parse, are logged and
                    // skipped, so the array can be shorter than the list or even empty. Null comes
                    // back only when the check-in is null, has no photos property, or that list is
                    // null or empty.
                    String uriString = (String)picture.get("href");
                    if(uriString != null)
                    {
                        try
                        {
                            uris.add(Uri.parse(uriString));
                        }
                        catch(Throwable exc)
                        {
                            Log.w(LOG_TAG, "Could not parse uri - \"href\" property is ill formatted!", exc);
                        }
                    }
                    else
                    {
                        Log.w(LOG_TAG, "Could not read valid uri - \"href\" property is null!");
                    }
                }
                
                photoUris = new Uri[uris.size()];
                uris.toArray(photoUris);
            }
            else
            {
                Log.w(LOG_TAG, "Could not read valid uri - photos list is empty!");
            }
        }
        return photoUris;
    }

    /**
     * A factory method that creates a new check in and attached id of current user to this check-in.
     *
     * @param activityDefinition the activity definition to be assigned to new check-in
     *
     * @return a new check-in with attached current user Id
     */
    public static CheckIn createCheckInWithCurrentUserId(ActivityDefinition activityDefinition)
    {
        Asserts.assertNotNull("activityDefinition", activityDefinition);

        CheckIn checkIn = new CheckIn(activityDefinition);
        tryAttachCurrentUserIdToCheckIn(checkIn);
        return checkIn;
    }

    /**
     * Tries to attach current user id to incoming checkin if user id is available (when current session is valid)
     *
     * @param checkIn the checkin to be additionally updated
     */
    public static void tryAttachCurrentUserIdToCheckIn(CheckIn checkIn)
    {
        try
        {
            Session session = SessionController.getDefaultSession();
            if(session != null)
            {
                // Without a session, user_id stays unset. Any exception is logged and swallowed,
                // so the check-in stays usable without a user id.
                checkIn.setProperty("user_id", session.getUserId());
            }
        }
        catch(Throwable exc)
        {
            Log.w(LOG_TAG, "Could not attach current user id to check-in!", exc);
        }
    }
}
