/*
 * Stand-in for Google Play services' GoogleApiClient (a Google service), written from the app's
 * caller M12_I01_MedicineInfo_Qry. There are no Play services here: connect and disconnect do
 * nothing, and the client is never connected to anything.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
