package com.quaberex.vp4j;

/**
 * Decides whether a key passes the eval rules stored for its first three characters, and keeps the
 * names found for the row that matched.
 */
class EvalChecker extends CodeTableBase {
	private WmiTableLoader keyTable = null;
	private EvalNameTable evalNameTable = null;
	private FormatsLoader infoLookup = null;
	private CountryTable countryTable = null;
	private ManufacturerTable manufacturerTable = null;
	private AllKeysLoader extKeyTable = null;
	private TableNamesTable tableNamesTable = null;
	private String code2;
	private String code3;
	private String code4;
	private String code5;
	private String code6;
	private String code7;
	private String code8;
	private String code1Name;
	private String code3Name;
	private String code4Name;
	private String code5Name;
	private String code6Name;
	private String code7Name;
	private String pendingKey;
	private WmiEvalTable wmiEvalTable = null;

	/**
	 * Every table is loaded here, so construction fails if any load throws.
	 */
	public EvalChecker(CodeTableBase.WorkTable workTable) throws Exception {
		evalNameTable = new EvalNameTable();
		infoLookup = new FormatsLoader();
		countryTable = new CountryTable();
		manufacturerTable = new ManufacturerTable();
		extKeyTable = new AllKeysLoader();
		tableNamesTable = new TableNamesTable();
		keyTable = new WmiTableLoader();
		wmiEvalTable = new WmiEvalTable();
	}

	public String getCode1Name() {
		return code1Name;
	}

	/**
	 * workCode is set during checkEvaluation from the row's second column.
	 */
	public String getCode2Name() {
		return workCode;
	}

	public String getCode3Name() {
		return code3Name;
	}

	public String getCode4Name() {
		return code4Name;
	}

	public String getCode4() {
		return code4;
	}

	public String getCode5Name() {
		return code5Name;
	}

	public String getCode6Name() {
		return code6Name;
	}

	public String getCode7Name() {
		return code7Name;
	}

	/**
	 * Asks every table to reload its cache via persistCache.
	 */
	void initTables() {
		evalNameTable.persistCache();
		infoLookup.persistCache();
		countryTable.persistCache();
		manufacturerTable.persistCache();
		extKeyTable.persistCache();
		tableNamesTable.persistCache();
		keyTable.persistCache();
		wmiEvalTable.persistCache();
	}

	/**
	 * Returns true as soon as one row for the key's prefix passes; false when none does or
	 * anything throws. key needs at least 10 characters, since charAt(9) is read first.
	 */
	boolean checkEvaluation(String key) {
		Object groupRule = null;
		Object clauses = null;
		int parmCount = 0;
		int parmIdx = 0;
		try {
			char evalChar = key.charAt(9);
			keyTable.setParameter(1, key.substring(0, 3));
			keyTable.execute();
			boolean result = false;
			evalLoop: while (keyTable.next()) {
				String currentKeyType = null;
				String ruleText = "";
				code1Name = keyTable.getString(1);
				code1Name = evalNameTable.queryOne(code1Name);
				// Rows whose eval text lacks the key's tenth character are skipped.
				if (code1Name.indexOf(evalChar) < 0)
					continue;
				code2 = keyTable.getString(2);
				workCode = infoLookup.queryOne(code2);
				code3 = keyTable.getString(3);
				code3Name = manufacturerTable.queryOne(code3);
				code4 = keyTable.getString(4);
				code4Name = tableNamesTable.queryOne(code4);
				code5 = keyTable.getString(5);
				code5Name = countryTable.queryOne(code5);
				code6 = keyTable.getString(6);
				code6Name = extKeyTable.queryOne(code6);
				code7 = keyTable.getString(7);
				code7Name = extKeyTable.queryOne(code7);
				code8 = keyTable.getString(8);
				// A row with no rule set passes outright.
				if (code8 != null) {
					splitSegments(key);
					applyFlags();
					pendingKey = null;
					wmiEvalTable.setParameter(1, code8);
					wmiEvalTable.execute();
					// rules are grouped by key type; each finished group must match
					while (wmiEvalTable.next()) {
						String keyTypeCode = wmiEvalTable.getString(2);
						// Key type arrives as a character code, e.g. "65" becomes "A".
						String keyType = "" + (char) Integer.parseInt(keyTypeCode);
						String evalText = wmiEvalTable.getString(3);
						if (currentKeyType == null)
							currentKeyType = keyType;
						// Same key type: add to the current group and keep reading.
						if (currentKeyType.equals(keyType)) {
							ruleText = ruleText + " < " + keyType + " = "
									+ evalText + " >";
							continue;
						}
						// Key type changed: test the finished group, then start a new one; a
						// failed group rejects the whole row.
						boolean matched = matchesRule(ruleText);
						ruleText = " < " + keyType + " = " + evalText
								+ " >";
						currentKeyType = keyType;
						if (!matched)
							continue evalLoop;
					}
				}
				boolean allow;
				// The last group is only tested here, after its rows are read.
				if (currentKeyType != null && ruleText != null && !ruleText.trim().equals("")) {
					allow = matchesRule(ruleText);
					String group = "";
				} else {
					allow = true;
				}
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
