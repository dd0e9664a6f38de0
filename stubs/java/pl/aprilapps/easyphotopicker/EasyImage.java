// Stand-in for EasyImage written for this app: only the members the app calls.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the camera or the gallery and turns the result into a file in the app's cache. The camera
 * writes through the app's FileProvider (authority: package name + ".fileprovider"). The pending
 * photo's path and the caller's type are kept in SharedPreferences, so the result still finds them
 * if the activity was recreated meanwhile.
 */
public final class EasyImage {
    private static final int REQ_CAMERA = 0x3A61;
    private static final int REQ_GALLERY = 0x3A62;
    private static final String PREFS = "easyimage";

    public enum ImageSource { GALLERY, CAMERA }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private EasyImage() {
    }

    public static void openCamera(Activity activity, int type) {
        activity.startActivityForResult(cameraIntent(activity, type), REQ_CAMERA);
    }

    public static void openCamera(Fragment fragment, int type) {
        fragment.startActivityForResult(cameraIntent(fragment.requireContext(), type), REQ_CAMERA);
    }

    public static void openGallery(Activity activity, int type) {
        activity.startActivityForResult(galleryIntent(activity, type), REQ_GALLERY);
    }

    public static void openGallery(Fragment fragment, int type) {
        fragment.startActivityForResult(galleryIntent(fragment.requireContext(), type), REQ_GALLERY);
    }

    private static Intent cameraIntent(Context context, int type) {
        File photo = new File(pickedDir(context), "photo_" + System.currentTimeMillis() + ".jpg");
        prefs(context).edit().putString("photo", photo.getPath()).putInt("type", type).apply();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static Intent galleryIntent(Context context, int type) {
        prefs(context).edit().putInt("type", type).apply();
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    /** Answers the results of the requests opened here; any other request code is left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_CAMERA && requestCode != REQ_GALLERY) {
            return;
        }
        ImageSource source = requestCode == REQ_CAMERA ? ImageSource.CAMERA : ImageSource.GALLERY;
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt("type", 0);
        String photoPath = prefs.getString("photo", null);
        if (resultCode != Activity.RESULT_OK) {
            if (photoPath != null) new File(photoPath).delete();
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            File picked;
            if (source == ImageSource.CAMERA) {
                if (photoPath == null || !new File(photoPath).exists()) throw new IOException("The camera saved no photo");
                picked = new File(photoPath);
            } else {
                if (data == null || data.getData() == null) throw new IOException("The gallery returned no image");
                picked = copyToCache(activity, data.getData());
            }
            prefs.edit().remove("photo").apply();
            callbacks.onImagePicked(picked, source, type);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static File copyToCache(Context context, Uri uri) throws IOException {
        File file = new File(pickedDir(context), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return file;
    }

    private static File pickedDir(Context context) {
        File dir = new File(context.getCacheDir(), "EasyImage");
        dir.mkdirs();
        return dir;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
