/*
 * Maps a key type character to its Opis text from KEY_TYPES through one static instance created
 * when the class initializes.
 */
package com.quaberex.vp4j;

final class KeyTypeLookup extends DataLoader {
	private static KeyTypeLookup instance;
	private static String[] keyTypeNames;
	static {
		try {
			instance = new KeyTypeLookup();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		keyTypeNames = null;
	}

	private KeyTypeLookup() throws Exception {
		super.load("0.data", "select KEY_Type, Opis, 'T' from KEY_TYPES", 1);
	}

	/**
	 * The first call fills a 256-slot array indexed by each KEY_Type's first character, passing
	 * "T", which the query puts on every row. A character above 255 throws and leaves the array
	 * partly filled for good.
	 */
	static synchronized String lookupKeyType(String key) {
		if (keyTypeNames == null) {
			try {
				keyTypeNames = new String[256];
				instance.setParameter(1, "T");
				instance.execute();
				while (instance.next()) {
					keyTypeNames[instance.getString(1).charAt(0)] = instance
							.getString(2);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return keyTypeNames[key.charAt(0)];
	}
}
