package com.yx.basic.bean;

/**
 * Asks for the app's logs to be uploaded; posted when the app goes to the background.
 */
public class UploadLogEvent {
}
