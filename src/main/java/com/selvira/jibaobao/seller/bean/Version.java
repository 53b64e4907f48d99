/*
 * Update-check data: the latest version string, whether the update is forced, and the package
 * download address; there are no setters.
 */
package com.selvira.jibaobao.seller.bean;

public class Version {

	private String latestVersion;
	private boolean updatedByForce;
	private String downloadUrl;

	public String getLatestVersion() {
		return latestVersion;
	}

	public boolean isUpdatedByForce() {
		return updatedByForce;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
