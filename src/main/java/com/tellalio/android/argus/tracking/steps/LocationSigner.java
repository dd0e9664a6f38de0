/*
 * Produces a short signature for one location sample. The timestamp, latitude and longitude in
 * thousandths of a degree, a fixed class salt and the access token padded or cut to 50 characters
 * are written as big-endian binary. That data is hashed with SHA-1 and Base64-encoded, and the
 * first 10 characters are returned; null is returned if writing or hashing fails.
 */
package com.tellalio.android.argus.tracking.steps;

import android.util.Base64;

import com.tellalio.android.argus.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;

public class LocationSigner {
    private static final String salt = "SIGNING_SALT_PLACEHOLDER";
    
    public LocationSigner() {

    }
    
    public String signLocations(final long timestamp, double latitude, double longitude, String accessToken) {
        // The cast truncates toward zero: 52.51239 becomes 52512, and -13.4009 becomes -13400.
        final int latitudeInt = (int) (1000 * latitude);
        final int longitudeInt = (int) (1000 * longitude);
        
        // The token always ends up exactly 50 characters: "abc" gains 47 trailing spaces, and a
        // 60-character token keeps its first 50.
        if (accessToken.length() > 50) {
            accessToken = accessToken.substring(0, 50);
        } else {
            accessToken = String.format("%1$-50s", accessToken);
        }
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            createHashedDataStructure(os, timestamp, latitudeInt, longitudeInt, salt, accessToken);
            return calculateSha1HashBase64(os);
            
        } catch (Exception e) {
            Log.e("Failed to sign location data", e);
        } finally {
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
                Log.e("Failed to sign location data", e);
            }
        }
        
        return null;
    }
    
    private String calculateSha1HashBase64(final ByteArrayOutputStream os) {
        byte[] result;
        result = DigestUtils.sha1(os.toByteArray());
        
        String hashedTimestamp = Base64.encodeToString(result, Base64.DEFAULT);
        
        // SHA-1 yields 20 bytes, which encode to 28 Base64 characters; only the first 10 are kept.
        return hashedTimestamp.substring(0, 10);
    }
    
    private void createHashedDataStructure(ByteArrayOutputStream os, final long timestamp, final int latitude, final int longitude, final String salt,
            final String authToken) throws IOException {

        DataOutputStream dos;
        try {
            dos = new DataOutputStream(os);
            dos.writeLong(timestamp);
            dos.writeInt(latitude);
            dos.writeInt(longitude);
            dos.write(salt.getBytes());
            dos.write(authToken.getBytes());
            
            dos.flush();
            // Closing also closes the ByteArrayOutputStream, which has no effect, so toByteArray
            // still works afterwards.
            dos.close();
        } catch (IOException e) {
            System.out.println(e.getMessage());
            throw e;
        }
    }
}
