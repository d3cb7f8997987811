/*
 * Checks a VIN against rows found by its first three characters in the WMI table, resolving each
 * row's IDs to names through lookup tables built in the constructor. A row's eval rules come from
 * WmiEvalTable, grouped by key type, and each group is tested with matchesRule. Names and codes
 * live in fields read through the getters, so when no row passes they hold whatever the last
 * examined row set.
 */
package com.quaberex.vp4j;

/**
 * Decides whether a VIN passes the eval rules stored for its first three characters, and keeps the
 * names found for the row that matched.
 */
class EvalChecker extends CodeTableBase {
	private WmiTableLoader wmiTable = null;
	private EvalNameTable evalNameTable = null;
	private FormatsLoader formatsTable = null;
	private CountryTable countryTable = null;
	private ManufacturerTable manufacturerTable = null;
	private AllKeysLoader allKeysTable = null;
	private TableNamesTable tableNamesTable = null;
	/**
	 * IDs read from the current WMI row's columns 2 to 8, overwritten row by row.
	 */
	private String formatId;
	private String manufacturerId;
	private String tableId;
	private String countryId;
	private String makeId;
	private String vehicleTypeId;
	private String wmiEvalId;
	private String yearCodes;
	private String manufacturerName;
	private String tableName;
	private String countryName;
	private String makeName;
	private String vehicleTypeName;
	private WmiEvalTable wmiEvalTable = null;

	public EvalChecker(CodeTableBase.WorkTable workTable) throws Exception {
		evalNameTable = new EvalNameTable();
		formatsTable = new FormatsLoader();
		countryTable = new CountryTable();
		manufacturerTable = new ManufacturerTable();
		allKeysTable = new AllKeysLoader();
		tableNamesTable = new TableNamesTable();
		wmiTable = new WmiTableLoader();
		wmiEvalTable = new WmiEvalTable();
	}

	public String getYearCodes() {
		return yearCodes;
	}

	public String getWorkCode() {
		return workCode;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableId() {
		return tableId;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getMakeName() {
		return makeName;
	}

	public String getVehicleTypeName() {
		return vehicleTypeName;
	}

	void initTables() {
		evalNameTable.persistCache();
		formatsTable.persistCache();
		countryTable.persistCache();
		manufacturerTable.persistCache();
		allKeysTable.persistCache();
		tableNamesTable.persistCache();
		wmiTable.persistCache();
		wmiEvalTable.persistCache();
	}

	/**
	 * Returns true as soon as one row for the VIN's prefix passes; false when none does or
	 * anything throws. vin needs at least 10 characters, since charAt(9) is read first.
	 */
	boolean checkEvaluation(String vin) {
		try {
			char evalChar = vin.charAt(9);
			wmiTable.setParameter(1, vin.substring(0, 3));
			wmiTable.execute();
			boolean result = false;
			evalLoop: while (wmiTable.next()) {
				String currentKeyType = null;
				String ruleText = "";
				// Column 1 is an eval ID, replaced by its text; a null lookup makes indexOf throw,
				// which ends the check with false.
				yearCodes = wmiTable.getString(1);
				yearCodes = evalNameTable.queryOne(yearCodes);
				// Rows whose eval text lacks the VIN's tenth character are skipped.
				if (yearCodes.indexOf(evalChar) < 0)
					continue;
				formatId = wmiTable.getString(2);
				workCode = formatsTable.queryOne(formatId);
				manufacturerId = wmiTable.getString(3);
				manufacturerName = manufacturerTable.queryOne(manufacturerId);
				tableId = wmiTable.getString(4);
				tableName = tableNamesTable.queryOne(tableId);
				countryId = wmiTable.getString(5);
				countryName = countryTable.queryOne(countryId);
				// Make and vehicle type both resolve through allKeysTable.
				makeId = wmiTable.getString(6);
				makeName = allKeysTable.queryOne(makeId);
				vehicleTypeId = wmiTable.getString(7);
				vehicleTypeName = allKeysTable.queryOne(vehicleTypeId);
				wmiEvalId = wmiTable.getString(8);
				if (wmiEvalId != null) {
					// The VIN is split and flags applied before any rule group is tested.
					splitSegments(vin);
					applyFlags();
					wmiEvalTable.setParameter(1, wmiEvalId);
					wmiEvalTable.execute();
					// rules are grouped by key type; each finished group must match
					while (wmiEvalTable.next()) {
						String keyTypeCode = wmiEvalTable.getString(2);
						// The numeric code becomes one character, so "65" gives "A"; a non-numeric
						// code throws and the check returns false.
						String keyType = "" + (char) Integer.parseInt(keyTypeCode);
						String evalText = wmiEvalTable.getString(3);
						if (currentKeyType == null)
							currentKeyType = keyType;
						if (currentKeyType.equals(keyType)) {
							ruleText = ruleText + " < " + keyType + " = "
									+ evalText + " >";
							continue;
						}
						// A change of key type closes the previous group: rules (65, X), (65, Y),
						// (66, Z) test " < A = X > < A = Y >" when 66 arrives, then start " < B =
						// Z >", which is tested after the loop. A failed group moves on to the
						// next WMI row.
						boolean matched = matchesRule(ruleText);
						ruleText = " < " + keyType + " = " + evalText
								+ " >";
						currentKeyType = keyType;
						if (!matched)
							continue evalLoop;
					}
				}
				boolean allow;
				// The last group is tested here; a row with no rules, or with no rule ID, passes.
				if (currentKeyType != null && ruleText != null && !ruleText.trim().equals("")) {
					allow = matchesRule(ruleText);
				} else {
					allow = true;
				}
				// Only the last examined row's outcome is kept, and a pass stops the search.
				result = allow;
				if (allow)
					break;
			}
			return result;
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}
}
