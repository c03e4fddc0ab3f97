/*
 * Host stand-in: Robolectric's device has no Play services package signed by Google, which the
 * real GoogleApiAvailabilityLight checks for. This shadow answers as a device does: SUCCESS when
 * the com.google.android.gms package is installed, SERVICE_MISSING when it is not.
 */
package stubs;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailabilityLight.class)
public class ShadowGoogleApiAvailabilityLight {

    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // A disabled or outdated package still gives SUCCESS here, where the real class
            // answers SERVICE_DISABLED or SERVICE_VERSION_UPDATE_REQUIRED.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
