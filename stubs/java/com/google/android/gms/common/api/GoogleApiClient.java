// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not served
// by Maven Central). The client built connects to nothing and records nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
            };
        }
    }
}
