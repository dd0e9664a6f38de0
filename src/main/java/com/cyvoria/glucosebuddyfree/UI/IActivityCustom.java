/*
 * Contract for fragments that receive activity results forwarded by BaseFragmentActivity.
 */
package com.cyvoria.glucosebuddyfree.UI;

import android.content.Intent;

public interface IActivityCustom {

    public void handleActivityResult(int requestCode, int resultCode,
            Intent data);

}
