// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (sign-in services are not rebuilt here).
package com.google.android.gms.common;

public final class ConnectionResult {
}
