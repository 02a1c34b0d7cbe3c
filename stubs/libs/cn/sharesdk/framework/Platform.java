// Stand-in for ShareSDK's Platform (not served by the registry): the share target handed to PlatformActionListener.
// Android's share chooser does not say which app was picked, so the stand-in OnekeyShare reports null for it.
package cn.sharesdk.framework;

/**
 * Only ACTION_SHARE here; ShareSDK's Platform is abstract, with getName() and other members.
 */
public class Platform {
    /** ShareSDK's action code for a share. */
    public static final int ACTION_SHARE = 9;
}
