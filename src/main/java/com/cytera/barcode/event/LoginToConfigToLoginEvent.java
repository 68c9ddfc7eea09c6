package com.cytera.barcode.event;

/**
 * Posted when the config screen saves and closes while logged out, so the login screen reloads.
 */
public class LoginToConfigToLoginEvent {
}
