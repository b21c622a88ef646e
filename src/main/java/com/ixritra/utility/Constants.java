/*
 * Holds app-wide constant values: contact and feedback details, the share text sent by the share
 * menu item, and the database file name and version.
 */
package com.ixritra.utility;

public class Constants {
    public static final String ASWDCEmailAddress = "contact@voicerecorder.example";
    public static final String AdminMobileNo = "+91-0000000000";
    public static final String FeedbackApiKey = "voice-recorder-android";
    public static final String AppPlayStoreLink = "Download Voice Recorder app for voice note from Play Store. \nhttp://voicerecorder.example";

    public static String DBName = "voice_recorder.db";
    public static int DBVersion = 1;
}
