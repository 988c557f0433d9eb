// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect
// (never made here: the stand-in client has nothing to fail to reach).
package com.google.android.gms.common;

public final class ConnectionResult {
}
