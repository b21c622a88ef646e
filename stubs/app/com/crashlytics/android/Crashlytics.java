package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which no registry here serves. It is only handed to
 * io.fabric.sdk.android.Fabric.with, the stand-in beside it.
 */
public class Crashlytics {
}
