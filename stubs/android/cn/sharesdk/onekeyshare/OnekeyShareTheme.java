/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShareTheme (share sheet theme).
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
