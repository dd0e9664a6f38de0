/*
 * Asks the user, through Google Sign-In, to grant the fitness options that StepsManager needs, and
 * passes the outcome back to the movement monitor. startForGooglePermission opens this screen in a
 * new task. onCreate sends the permission request at once. onActivityResult then either sets the
 * static flag and posts a retry of the monitor before closing, or shows a toast and closes.
 */
package com.tellalio.android.movementmonitor.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.movementmonitor.MovementMonitor;
import com.tellalio.android.movementmonitor.MovementMonitorProvider;
import com.tellalio.android.movementmonitor.log.Log;
import com.tellalio.android.movementmonitor.manager.StepsManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

public class GooglePermissionActivity extends AppCompatActivity {

  private static final int REQUEST_ACTIVITY_GOOGLE_PERMISSIONS = 101;
  private static final String TAG = "GooglePermissionActivity";

  /**
   * Only ever set here, to true, after a granted request. Nothing in this class clears it.
   */
  public static boolean permissionJustGranted;

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // The request code is how onActivityResult picks out this request's answer from any other
    // result delivered to the activity.
    GoogleSignIn.requestPermissions(
        this,
        REQUEST_ACTIVITY_GOOGLE_PERMISSIONS,
        GoogleSignIn.getLastSignedInAccount(this),
        StepsManager.FITNESS_OPTIONS);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.v(TAG, "Activity result: " + resultCode);

    // Results with any other request code are ignored, and the activity then stays open.
    if (requestCode == REQUEST_ACTIVITY_GOOGLE_PERMISSIONS) {
      if (resultCode == Activity.RESULT_OK) {
        permissionJustGranted = true;
        retryMovementMonitorConnection();
      } else {
        Toast.makeText(this, "Google permissions are required", Toast.LENGTH_LONG).show();
        finish();
      }
    }
  }

  private void retryMovementMonitorConnection() {

    final MovementMonitor movementMonitor = MovementMonitorProvider.getMovementMonitor(this);
    // The no-argument Handler is tied to the calling thread's Looper, the main thread here. The
    // retry and finish therefore run after onActivityResult has returned.
    Handler handler = new Handler();
    handler.post(new Runnable() {
      @Override
      public void run() {
        Log.v(TAG, "run: ");
        movementMonitor.retry();
        finish();
      }
    });

  }

  public static void startForGooglePermission(Context ctx) {
    Intent intent = new Intent(ctx, GooglePermissionActivity.class);
    // NEW_TASK is needed because ctx may be a service or application context rather than an
    // Activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ctx.startActivity(intent);
  }
}
