// Stand-in for the unserved Crashlytics library: the crash-reporting kit handed to Fabric.with.
// Crash reporting is a remote service and is not rebuilt: this kit does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
