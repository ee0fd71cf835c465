/*
 * Holds the client IP and domain, with access assumed granted until set.
 */
package com.melnodex.child.story.data;

public class IpDomain {
	public boolean mHasAuthorized = true;//是否有权访问外网

	public String mClientIP;
	public String mDomain;

	public IpDomain() {
	}
}
