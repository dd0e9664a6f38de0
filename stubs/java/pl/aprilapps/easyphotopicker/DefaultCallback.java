// Stand-in for EasyImage written for this app: only the members the app calls.
package pl.aprilapps.easyphotopicker;

/** Callbacks where only the picked image must be handled; errors and cancels do nothing. */
public abstract class DefaultCallback implements EasyImage.Callbacks {
    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
