/*
 * Stand-in for the help SDK's Beacon (package com.melvinia.beacon): it keeps the configuration the
 * app gives it (beacon id, signed-in user, overrides, pre-filled contact form) for BeaconActivity
 * to show, and forgets the user on logout. It talks to no server.
 */
package com.melvinia.beacon;

import com.melvinia.beacon.model.BeaconConfigOverrides;
import com.melvinia.beacon.model.PreFilledForm;

public class Beacon {

    private static String beaconId;
    private static String email;
    private static BeaconConfigOverrides configOverrides;
    private static PreFilledForm preFilledForm;

    public static class Builder {
        private String beaconId;

        public Builder withBeaconId(String beaconId) {
            this.beaconId = beaconId;
            return this;
        }

        public void build() {
            Beacon.beaconId = beaconId;
        }
    }

    public static void identify(String email) {
        Beacon.email = email;
    }

    public static void setConfigOverrides(BeaconConfigOverrides configOverrides) {
        Beacon.configOverrides = configOverrides;
    }

    public static void addPreFilledForm(PreFilledForm preFilledForm) {
        Beacon.preFilledForm = preFilledForm;
    }

    public static void logout() {
        email = null;
        preFilledForm = null;
    }

    public static String getBeaconId() {
        return beaconId;
    }

    public static String getEmail() {
        return email;
    }

    public static BeaconConfigOverrides getConfigOverrides() {
        return configOverrides;
    }

    public static PreFilledForm getPreFilledForm() {
        return preFilledForm;
    }
}
