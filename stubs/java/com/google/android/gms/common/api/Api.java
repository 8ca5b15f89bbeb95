// Stand-in for Google Play services' com.google.android.gms.common.api.Api (not served by Maven
// Central): names an API given to GoogleApiClient.Builder.addApi. Nothing is recorded.
package com.google.android.gms.common.api;

public final class Api {
}
