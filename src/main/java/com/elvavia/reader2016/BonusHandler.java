/*
 * Base for objects that show a bonus in a view and route a runtime-permission dialog through a
 * hosting activity. A host calls setActivity before requirePermissions, which stores the callback,
 * shows an allow/reject dialog and, on allow, requests the permissions with request code 102. The
 * host then forwards the system result to onRequestPermissionsResult, which passes the outcome of
 * the first grant result to the stored callback. release drops both the activity and the callback,
 * so requirePermissions and the toast do nothing useful afterwards until setActivity is called
 * again.
 */
package com.elvavia.reader2016;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.media.MediaView;
import com.elvavia.reader2016.providers.DLYProvider;

public abstract class BonusHandler
{
    private static final String TAG = "BonusHandler";
    private Activity mActivity = null;


    ////////////////////////////////////////////////////
    // ABSTRACT METHODS ////////////////////////////////
    ////////////////////////////////////////////////////
    abstract void clearBonus();
    abstract void showBonus(Bonus bonus, DLYProvider dlyProvider);


    ////////////////////////////////////////////////////
    // METHODS /////////////////////////////////////////
    ////////////////////////////////////////////////////
    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }


    private MediaView.PermissionCallback mPermissionCallback = null;

    public final void requirePermissions(String message, final String[] permissions, MediaView.PermissionCallback callback)
    {
        // The callback is stored before the null-activity check, so it is replaced even when no
        // dialog can be shown, and a later result with code 102 still reaches it.
        mPermissionCallback = callback;

        if (null == mActivity)
        {
            Log.e(TAG, "Error Activity is null");
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Activity.requestPermissions exists only from API 23 (M); on older versions the
                // allow button just logs and the callback is never called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    mActivity.requestPermissions(permissions, 102);
                else
                    Log.e(TAG, "Requiring permissions at runtime on Android older than 6.0");
            }
        });

        builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Rejecting in this dialog reports denial directly, without asking the system.
                if (mPermissionCallback != null)
                    mPermissionCallback.onPermissionsDenied();
            }
        });

        builder.show();
    }

    public boolean onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults)
    {
        // Permission request issued by requirePermissions().
        if (requestCode == 102)
        {
            if (mPermissionCallback != null)
            {
                // Only the first grant result decides; an empty array, as when the request is
                // cancelled, is reported as denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    mPermissionCallback.onPermissionsAllowed();
                else
                    mPermissionCallback.onPermissionsDenied();
            }

            // Returning true tells the caller code 102 was handled, so it skips the default
            // handling even when no callback is set.
            return true;
        }

        return false;
    }

    public void toastFailedOpeningBonus()
    {
        Log.e(getClass().getName(), "Failed getting bonus resource");

        if (null != mActivity)
            Toast.makeText(mActivity, R.string.failedGettingBonusResource, Toast.LENGTH_SHORT).show();
    }

    public void release()
    {
        mActivity = null;
        mPermissionCallback = null;
    }
}
