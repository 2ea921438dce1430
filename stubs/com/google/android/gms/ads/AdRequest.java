// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (play-services-ads, not
// served). Builder.addTestDevice(String) adds a test device id; build() makes the request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ERROR_CODE_NO_FILL has the SDK's value 3 but is package-private here, while the SDK's is public.
 * The SDK's other error codes (internal error, invalid request, network error) are absent.
 */
public class AdRequest {

    /** The error code every stand-in load reports: no ad to fill the slot. */
    static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<>(testDevices));
    }

    public static class Builder {

        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
