// Stand-in for the Crashlytics kit (a crash-report service, not rebuilt here): handed to Fabric.with,
// it does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
