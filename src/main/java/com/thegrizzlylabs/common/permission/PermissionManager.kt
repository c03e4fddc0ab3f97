/*
 * Wraps one runtime permission for an activity or fragment. The constructor registers a request
 * launcher whose callback clears the pending flag and passes on the result. Callers check the
 * permission and request it if needed through checkPermissionGrantedAndRequestIfNeeded, and use
 * displayPermissionDeniedDialog to send the user to the app's system settings.
 */
package com.thegrizzlylabs.common.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.thegrizzlylabs.common.R

class PermissionManager {

    /**
     * Set to true when a request is launched and back to false when its callback runs, so a second
     * prompt is not launched while one is pending.
     */
    private var currentlyRequestingPermission: Boolean = false
    private val activityProvider: () -> FragmentActivity
    /**
     * Resolved on each access; with the fragment constructor, requireActivity throws if the
     * fragment is detached at that moment.
     */
    private val activity: FragmentActivity get() = activityProvider()
    private val permission: Permission
    private val permissionRequestLauncher: ActivityResultLauncher<String>

    constructor(
        activity: FragmentActivity,
        permission: Permission,
        onPermissionRequestResult: (isGranted: Boolean) -> Unit
    ) {
        this.activityProvider = { activity }
        this.permission = permission
        // AndroidX requires registerForActivityResult before the owner is started, so build this
        // manager early in the owner's lifecycle.
        permissionRequestLauncher =
            activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                currentlyRequestingPermission = false
                onPermissionRequestResult(isGranted)
            }
    }

    constructor(
        fragment: Fragment,
        permission: Permission,
        onPermissionRequestResult: (isGranted: Boolean) -> Unit
    ) {
        // The activity is looked up when it is needed, so the fragment may still be unattached here.
        this.activityProvider = fragment::requireActivity
        this.permission = permission
        permissionRequestLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            currentlyRequestingPermission = false
            onPermissionRequestResult(isGranted)
        }
    }

    val isPermissionGranted: Boolean
        get() = isPermissionGranted(activity, permission)

    @JvmOverloads
    fun checkPermissionGrantedAndRequestIfNeeded(forcePermissionRequest: Boolean = true): Boolean {
        return if (isPermissionGranted) {
            true
        } else {
            // A request starts only if none is pending and either no rationale is expected or
            // forcePermissionRequest is true. For example, with a rationale expected and
            // forcePermissionRequest false, the method returns false and shows no prompt.
            if (!currentlyRequestingPermission &&
                (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    permission.permissionName
                ) || forcePermissionRequest)
            ) {
                permissionRequestLauncher.launch(permission.permissionName)
                currentlyRequestingPermission = true
            }
            // This is false even right after a launch; the real outcome comes later through
            // onPermissionRequestResult.
            false
        }
    }

    fun displayPermissionDeniedDialog() {
        // Settings opens this package's app-details screen; Cancel only closes the dialog.
        MaterialAlertDialogBuilder(activity)
            .setMessage(permission.permissionDeniedMessageResId)
            .setPositiveButton(R.string.menu_settings) { dialog, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", activity.packageName, null)
                intent.setData(uri)
                activity.startActivity(intent)
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    companion object {
        /**
         * Static for Java callers, and it needs only a Context, so no manager instance is
         * required.
         */
        @JvmStatic
        fun isPermissionGranted(context: Context, permission: Permission): Boolean {
            return ContextCompat.checkSelfPermission(context, permission.permissionName) == PackageManager.PERMISSION_GRANTED
        }
    }

}
