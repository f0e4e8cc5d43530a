// Stand-in for Google Mobile Ads, which no registry serves: the status handed to the
// initialisation listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
