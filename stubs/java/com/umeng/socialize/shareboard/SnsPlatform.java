// Stand-in for the Umeng Social share SDK 6.0's com.umeng.socialize.shareboard.SnsPlatform (not
// served by Maven Central): an entry of the share board; mKeyword names a custom button.
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    public String mKeyword;
}
