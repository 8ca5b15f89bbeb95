// Stand-in for Google Play services' com.google.android.gms.appindexing.AppIndex (not served by
// Maven Central). App indexing records nothing in the stand-in.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();
}
