// Stand-in for Google Play services' API token (not served here).
package com.google.android.gms.common.api;

public class Api {
}
