// Stand-in for the Crashlytics NDK kit (a crash-report service, not rebuilt here): handed to
// Fabric.with, it does nothing.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
