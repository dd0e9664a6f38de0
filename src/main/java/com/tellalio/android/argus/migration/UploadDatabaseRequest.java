/*
 * Builds a POST to "v2/glucose" carrying a multipart form with up to two files. The part "upload"
 * holds the exported database and the part "plist" holds a shared-preferences backup. Both backups
 * are produced inside getRequestBody, each through a factory that may return null. A null factory
 * or a null file simply leaves that part out. The server's reply is parsed as JSON and checked for
 * an error. Its text value is then returned, and an IOException is rethrown as APIException.
 */
package com.tellalio.android.argus.migration;

import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.AbstractAPIRequest;
import com.tellalio.android.argus.db.GlucoseBuddyUpdatedDbBackup;
import com.tellalio.android.argus.preferences.SharedPrefsBackup;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadDatabaseRequest extends AbstractAPIRequest<String> {

    private static final String LOG_TAG = "UploadDatabaseRequest";

    private final MediaType MEDIA_TYPE_DB = MediaType.parse("application/octet-stream");

    public UploadDatabaseRequest(Session session) {
        super("POST", session);
    }

    @Override
    public RequestBody getRequestBody() {
        final MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The database is exported before the preferences are backed up. A failed step yields null
        // and only drops its own part.
        File glucoseDb = exportDatabaseAndGetDbFile();
        File sharedPrefsBackupFile = backupAndGetPrefsFile();

        if (glucoseDb != null) {
            builder.addFormDataPart("upload", "glucosebuddyupdated.sqlite",
                    RequestBody.create(MEDIA_TYPE_DB, glucoseDb));
        }

        if (sharedPrefsBackupFile != null) {
            builder.addFormDataPart("plist", SharedPrefsBackup.SHARED_PREFS_FILE_NAME,
                    RequestBody.create(MediaType.parse("application/xml"), sharedPrefsBackupFile));
        }
        // OkHttp's MultipartBody.Builder.build throws IllegalStateException when no part was
        // added, which happens when both files are null.
        return builder.build();
    }

    private File backupAndGetPrefsFile() {
        SharedPrefsBackup sharedPrefsBackup = SharedPrefsBackup.create();
        if (sharedPrefsBackup != null) {
            Log.d(LOG_TAG, "sharedPrefsBackup != null, backup");
            return sharedPrefsBackup.doBackup();
        } else {
            Log.d(LOG_TAG, "sharedPrefsBackup == null, not doing backup");
        }
        return null;
    }

    public File exportDatabaseAndGetDbFile() {
        final GlucoseBuddyUpdatedDbBackup backupUtil = GlucoseBuddyUpdatedDbBackup.create();
        if (backupUtil != null) {
            Log.d(LOG_TAG, "sharedPrefsBackup != null, export");
            return backupUtil.doBackup();
        } else {
            Log.d(LOG_TAG, "sharedPrefsBackup == null, not doing export");
        }
        return null;
    }

    @Override
    public String parseResponse(final InputStream content) throws APIException {
        try {
            final JsonNode response = getSharedObjectMapper().readTree(content);

            ensureNotErrorOrThrowException(response);

            // asText returns the text of a value node, such as a JSON string or number.
            return response.asText();

        } catch (IOException e) {
            throw new APIException(e);
        }
    }

    @Override
    public String getEncodedPath() {
        return "v2/glucose";
    }

    @Override
    public Map<String, String> getHttpParameters() {
        return null;
    }
}
