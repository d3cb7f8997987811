/*
 * Reads release details from the Version table under cache name v.data.
 */
package com.quaberex.vp4j;

class VersionInfo extends DataLoader {
	private static VersionInfo instance;
	private static String versionText = null;

	VersionInfo() throws Exception {
		super.load("v.data", "select add_descr, version, revision, v_date, serial, did, 'T' from Version", 1);
	}

	/**
	 * Builds a fresh instance on each call, selects with "T" and joins add_descr, version and
	 * revision with spaces; no row or any exception gives ***UNKNOWN***.
	 */
	static String getVersionString() {
		try {
			instance = new VersionInfo();
			instance.setParameter(1, "T");
			instance.execute();
			if (instance.next()) {
				versionText = instance.getString(1) + " " + instance.getString(2) + " " + instance.getString(3);
			} else {
				versionText = "***UNKNOWN***";
			}
		} catch (Exception exception) {
			versionText = "***UNKNOWN***";
		}
		return versionText;
	}
}
