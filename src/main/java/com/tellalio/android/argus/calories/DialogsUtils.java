/*
 * Shows a modal prompt for a meal's name and hands the typed text to a callback; the dialog cannot
 * be cancelled, so it closes only through its two buttons.
 */
package com.tellalio.android.argus.calories;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.utils.UiUtils;

public class DialogsUtils {

    public static void showFoodNameDialog(Context context, Consumer<String> doneCallback) {
        AppCompatEditText itemNameEditText = new AppCompatEditText(context);
        itemNameEditText.setHint(R.string.food_photos_food_item_hint);
        // Sixteen units converted by UiUtils.px are used as the inset on all four sides of the
        // text field.
        int padding = (int) UiUtils.px(16);
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.food_name_this_meal))
                .setView(itemNameEditText, padding, padding, padding, padding)
                .setPositiveButton(R.string.action_done,
                        (dialogInterface, i) -> {
                            // Passes whatever was typed, which may be an empty string, with no
                            // trimming or validation.
                            doneCallback.consume(itemNameEditText.getText().toString());
                        })
                .setNegativeButton(R.string.action_cancel,
                        (dialogInterface, i) -> {
                            // Cancel closes the dialog without calling doneCallback.
                            dialogInterface.dismiss();
                        })
                .create()
                .show();
    }
}
