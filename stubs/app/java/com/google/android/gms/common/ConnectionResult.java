// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, not available here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
