package com.quaberex.vp4j;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>VinPower</code> class provides all methods to use a vIn Power database to decode a
 * VIN.<br>
 *
 * The options that it is possible to decode are <b>JATO</b>, <b>NAPA</b> and <b>JDPower</b>.
 * They are configured with the <code>OptData</code> entries of the <code>vp4j.properties</code>
 * file.<br>
 *
 * <code>VinPower</code> class also can decode the MPG rating, configured with the <b>MPG</b>
 * option. The returned value will be the key <b>&quot;2&quot;</b>, see the
 * <code>queryStdValue</code> method.<br>
 *
 * <code>VinPower</code> class allows to decode multiple databases; the number of databases is
 * set with the <code>howManyDB</code> entry of the <code>vp4j.properties</code> file.
 */

public class VinPower extends CodeTableBase implements DbConfig {
  /** How many databases it is possible to open */
  private static int dbCount = 1;
  private static int optDataCount = 0;
  private OptionData[] optDataEntries = new OptionData[4];
  /** Internal Class to Store Option Data */
  private static class OptionData {
    String[] tokens = null;
    String key;
    String name;

    OptionData(String key, String name, String[] tokens) {
      this.tokens = tokens;
      this.key = key;
      this.name = name;
    }
  }

  private String mpgCode;
  // it maps the key to the keyName
  private static Hashtable keyNames = new Hashtable();
  // it maps the keyName to key
  private static Hashtable nameKeys = new Hashtable();

  static {
    initKeyNames();
  }

  // highest database index that has been initialized
  private static int maxDbIndex = 0;
  // identify if the engine must decode the napa code
  private static boolean napaDecoded = false;
  // identify if the engine must decode the jato code
  private static boolean jatoDecoded = false;
  // identify if the engine must decode the JDPower code
  private static boolean jdPowerDecoded = false;
  // identify if the engine must decode the mpg code
  private static boolean mpgDecoded = false;

  /** Checks the vin against the database */
  private EvalChecker baseDecoder = null;

  /** Table of the evaluation records for a key */
  private CarsLoader keyTable = null;

  /** Table of the rules of an evaluation record */
  private CarEvalsTable rulesTable = null;

  /** Table to store the value for every key */
  private AllKeysLoader valueTable = null;

  /** Table of the additional keys */
  private AdditionalKeysTable extraTable = null;

  private VersionInfo versionInfo = null;

  /** Table of the MPG ratings */
  private VinEpaTable mpgTable = null;

  /** True once a vin has been decoded successfully */
  private boolean decoded = false;

  private static final String[] errorMessages = new String[] {
            "OK",
            "VIN Number contains illegal characters",
            "VIN to short to decode (It's necessary to specify at least 10 characters)",
            "VIN Execeds 17 characters",
            "VIN is incorrect",
            "This vehicle is unavailable",
            "The model year for this vehicle is unavailable",
            "",
            "",
            "Not decoded yet"};
  private ExtVersionTable[] optLookups = new ExtVersionTable[4];
  private EvalTable[] attrLookups = new EvalTable[4];
  private EvalCarsTable[] optAttrs = new EvalCarsTable[4];
  private InfoTable[] attrDetails = new InfoTable[4];

  /** Error Code */
  private int errorCode = 9;

  private static final String[] placeholderVins = new String[] {
            "00000000000000000",
            "11111111111111111",
            "22222222222222222",
            "33333333333333333",
            "44444444444444444",
            "55555555555555555",
            "66666666666666666",
            "77777777777777777",
            "88888888888888888",
            "99999999999999999"};

  private static final String skipKeyChars = "daeBtOAhJKoN";


  /** The model year codes allowed for the vehicle */
  private String yearCodes = null;

  /** The model year code of the vin */
  private String modelYearChar = null;

  /** Store the decoded option codes */
  private String[] optCodes = new String[4];

  /** The ID_Table of the vehicle's WMI row, which selects its CARS records */
  private String tableId = null;

  private String extraText = "";

  /** Current Non Standard Record */
  private int nonStdIndex;

  private String nonStdSeen = null;

  /** The model year codes, the first one is 1981 */
  private static final String yearCodeChars = "BCDEFGHJKLMNPRSTVWXY123456789";

  protected final String xmlCloseTag = "</VIN>\n";

  /** store the option key position */
  private int jatoIndex = -1;

  /** store the option key position */
  private int napaIndex = -1;

  /** store the option key position */
  private int jdPowerIndex = -1;

  /** Hashtable used to store the decoded values, it is allocated on the first call of getDecodedValuesAsHT() */
  private Hashtable decodedHashtable = null;

  public static void setDB(String dbPath) {
    CachedQuery.setJarPath(dbPath);
  }

  private static void putKeyName(String key, String value) {
    keyNames.put(key, value);
    nameKeys.put(value, key);
  }

  /** Method used to initialize all the information about the keys */
  private static void initKeyNames() {
    /** Option */
    putKeyName("1", "NAPA");
    putKeyName("2", "MPG");
    putKeyName("3", "JATO");
    putKeyName("4", "AAIA");
    putKeyName("5", "TEST");
    putKeyName("6", "JATCA");
    putKeyName("7", "JDPower");
    putKeyName("8", "Hybrid Type");
    putKeyName("\u0008", "Hybrid Type");
    /** from 'A' to 'Z' */
    putKeyName("A", "Assy. Plant");
    putKeyName("B", "Body Type");
    putKeyName("C", "Cab Type");
    putKeyName("D", "Trailer Type");
    putKeyName("E", "Bus Type");
    putKeyName("F", "Fuel Type");
    putKeyName("G", "Carline Code");
    putKeyName("H", "Chassis");
    putKeyName("I", "Model Change");
    putKeyName("J", "Check Digit");
    putKeyName("K", "Country");
    putKeyName("L", "Length");
    putKeyName("M", "Motorcycles Type");
    putKeyName("N", "Drive Line Type");
    putKeyName("O", "Engine Type");
    putKeyName("P", "Horsepower");
    putKeyName("Q", "Engine Series Code");
    putKeyName("R", "GVWR Class");
    putKeyName("S", "GVWR Prod Range");
    putKeyName("T", "Tonnage");
    putKeyName("U", "Material");
    putKeyName("V", "Identification");
    putKeyName("W", "Wheel Base");
    putKeyName("X", "Axle Configuration");
    putKeyName("Y", "Manufacturer");
    putKeyName("Z", "Engine Manufacturer");
    putKeyName("]", "Curb Weight");
    putKeyName("^", "Photos");
    putKeyName("`", "Reserved");
    /** from 'a' to 'z' */
    putKeyName("a", "Make");
    putKeyName("b", "Introduction Type");
    putKeyName("c", "WMI ID.Code");
    putKeyName("d", "Model Year");
    putKeyName("e", "Model");
    putKeyName("f", "Sales Name");
    putKeyName("g", "Plant Code");
    putKeyName("h", "Production Seq. Number");
    putKeyName("i", "Restraint System");
    putKeyName("j", "Series");
    putKeyName("k", "Optional Features");
    putKeyName("l", "Mobile6 Class.");
    putKeyName("m", "Engine Modifier");
    putKeyName("n", "Body Dimensions");
    putKeyName("o", "Vehicle Type");
    putKeyName("p", "Equipment");
    putKeyName("q", "Steering");
    putKeyName("r", "Transmission");
    putKeyName("s", "Emissions Code");
    putKeyName("t", "Trim Level");
    putKeyName("u", "Brake System");
    putKeyName("v", "Frame Type");
    putKeyName("w", "Vehicle Class");
    putKeyName("x", "Engine Displacement");
    putKeyName("y", "Trailer Brand");
    putKeyName("z", "Trailer Color");
  }

  public boolean isNapaDecoded() {
    return napaDecoded;
  }

  public boolean isJatoDecoded() {
    return jatoDecoded;
  }

  public boolean isJdPowerDecoded() {
    return jdPowerDecoded;
  }

  /** Initialize VinPower */
  public VinPower() throws Exception {
    Properties properties = new Properties();
    try {
      InputStream in = null;
      try{
        in = getClass().getResourceAsStream("vp4j.properties");
      }catch (Exception e){
        in = null;
      }
      if (in == null)
        in = new FileInputStream("vp4j.properties");

      if (in != null) {
        properties.load(in);
        in.close();
        in = null;
      }
    } catch (Exception e) {
      throw e;
    }
    
    String dbName = properties.getProperty("dbName");
        if (dbName != null){
            VinPower.setDB(dbName);
        }

    dbCount = Integer.parseInt(properties.getProperty("howManyDB", "1"));
    optDataCount = Integer.parseInt(properties.getProperty("howManyOptData", "1"));
    for (int i = 0; i < optDataCount; i++) {
      String op = properties.getProperty("OptData" + i, "");
      // a missing entry ends the list, so the default of one entry needs no OptData0
      if (op.equals("")) {
        optDataCount = i;
        break;
      }
      StringTokenizer st = new StringTokenizer(op, ",");
      String key = st.nextToken().trim();
      String name = st.nextToken().trim();
      if (name.equals("JATO")) {
        jatoDecoded = true;
        jatoIndex = i;
      } else if (name.equals("NAPA")) {
        napaDecoded = true;
        napaIndex = i;
      } else if (name.equals("JDPOWER")) {
        jdPowerDecoded = true;
        jdPowerIndex = i;
      } else if (name.equals("MPG")) {
        mpgDecoded = true;
      }
      String[] tokens = new String[4];
      int pos = 0;
      while (st.hasMoreTokens()) {
        tokens[pos] = st.nextToken().trim();
        pos++;
      }
      optDataEntries[i] = new OptionData(key, name, tokens);
    }

    for (int i = 0; i < getDbCount(); i++) {
      initDecoders(i);
    }
  }

  /** the number of database it is possible to decode */
  static int getDbCount() {
    return dbCount;
  }

  /**
   * This method return the short description of the last error occurred during the vin decoding
   * operation.
   *
   * @return the description of the error
   */
  public String getLastError() {
    return errorMessages[errorCode];
  }

  /**
   * The method allocates the internal tables, or resets them if they already exist, for the
   * given database.
   *
   * @param dbIndex The index of the database
   */
  private void initDecoders(int dbIndex) throws Exception {
    if (dbIndex > maxDbIndex) {
      maxDbIndex = dbIndex;
    }
    CachedQuery.ensureCacheSize(dbIndex);
    for (int i = 0; i < optDataCount; i++) {
      if (optAttrs[i] == null) {
        optAttrs[i] = new EvalCarsTable(i, optDataEntries[i].tokens);
      } else {
        optAttrs[i].persistCache();
      }
      if (attrLookups[i] == null) {
        attrLookups[i] = new EvalTable(i, optDataEntries[i].tokens);
      } else {
        attrLookups[i].persistCache();
      }
      if (attrDetails[i] == null) {
        attrDetails[i] = new InfoTable(i, optDataEntries[i].tokens);
      } else {
        attrDetails[i].persistCache();
      }
      if (optLookups[i] == null) {
        optLookups[i] = new ExtVersionTable(i, optDataEntries[i].tokens);
      } else {
        optLookups[i].persistCache();
      }
    }
    if(mpgDecoded && mpgTable == null) {
      mpgTable = new VinEpaTable();
    } else if (mpgDecoded){
      mpgTable.persistCache();
    }
    if (baseDecoder == null) {
      baseDecoder = new EvalChecker(table);
    } else {
      baseDecoder.initTables();
    }
    if (keyTable == null) {
      keyTable = new CarsLoader();
    } else {
      keyTable.persistCache();
    }
    if (rulesTable == null) {
      rulesTable = new CarEvalsTable();
    } else {
      rulesTable.persistCache();
    }
    if (valueTable == null) {
      valueTable = new AllKeysLoader();
    } else {
      valueTable.persistCache();
    }
    if (extraTable == null) {
      extraTable = new AdditionalKeysTable();
    } else {
      extraTable.persistCache();
    }
  }

  private void selectDatabase(int index) {
    CachedQuery.ensureCacheSize(index);
  }

  /**
   * This method return all database versions.
   *
   * @return VinPower and Database version string
   */
  public String getVersion() {
    CachedQuery.ensureCacheSize(0);
    String version = VersionInfo.getVersionString();
    for (int i = 1; i <= maxDbIndex; i++) {
      CachedQuery.ensureCacheSize(i);
      version = version + "; " + VersionInfo.getVersionString();
    }
    return version;
  }
//////////////////////////// VALIDATIONS //////////////////////////////

  /**
   * Returns true if a character of the VIN is not in the A..Z,0..9 pattern, or is I, O or Q.
   */
  private boolean hasIllegalChars(String vin) {
    for (int i = 0; i < vin.length(); i++) {

      char ch = vin.charAt(i);

      if ( (ch >= '0') && (ch <= '9')) {

      }
      else if ( (ch >= 'A') && (ch <= 'Z')) {

        if ( (ch == 'I') || (ch == 'O') || (ch == 'Q')) {
          return true;
        }
      } else {
        return true;
      }
    }
    return false;
  }

  /** Validate the auto check digit */
  private boolean isCheckDigitValid(String vin) {
    int key = 0;
    int n = 0;
    int s = 0;

    vin = vin.toUpperCase();

    // get check digit from vin
    if (vin.charAt(8) == 'X') {
      key = 10;
    } else {
      key = vin.charAt(8) - '0';
    }

    // copy vin without the 9th position
    String v = vin.substring(0, 8) + vin.substring(9, 17);
    for (int i = 1; i <= 16; i++) {
      char ch = v.charAt(i - 1);

      if ( (ch >= 'A') && (ch <= 'H')) {
        n = ch - '@'; // 1-8
      } else if ( (ch >= 'J') && (ch <= 'R')) {
        n = ch - 'I'; // 1-9
      } else if ( (ch >= 'S') && (ch <= 'Z')) {
        n = ch - 'Q'; // 2-9
      } else if ( (ch >= '0') && (ch <= '9')) {
        n = ch - '0'; // 0-9
      }

      if ( (i >= 1) && (i <= 7)) {
        s += n * (9 - i);
      } else if ( (i >= 8) && (i <= 16)) {
        s += n * (18 - i);
      }
    }
    return (s % 11) == key;

  }

  /** Check if the vin is one of the known invalid vins */
  private boolean isPlaceholderVin(String vin) {
    for (int i = 0; i <= 9; i++) {
      if (vin.equals(placeholderVins[i])) {
        return true;
      }
    }
    return false;
  }

  //////////////////////////// DECODIFICATION //////////////////////////////

  /** Sets the model year from its code and checks that the code is allowed for the vehicle. */
  private boolean checkYearCode(String vin) {
    int k = 0;
    int l = 0;

    try {
      for (k = 1; k <= table.count; k++) {
        if (table.keys[k - 1].equals("d")) {
          l = k;
          table.values[k - 1] = "" + (1981 + yearCodeChars.indexOf(table.codes[k - 1]));
          modelYearChar = table.codes[k - 1];
          break;
        }
      }
      return yearCodes.indexOf(table.codes[l - 1]) >= 0;
    } catch (Exception exception) {
      return false;
    }
  }

  /** Appends the additional keys collected while decoding to the table. */
  private void mergeExtraKeys() {
    try {
      int k;

      for (k = 1; k <= scratch.count; k++) {
        table.count += 1;
        table.codes[table.count - 1] = scratch.codes[k - 1];
        table.keys[table.count - 1] = scratch.keys[k - 1];
        table.values[table.count - 1] = scratch.values[k - 1];
      }
    } catch (Exception ex) {
    }
  }

  private String lookupValue(EvalTable[] attrLookups, String indexName, String[] headerSet,
                             int position) {
    String s = lookupValueRecursive(attrLookups, indexName, headerSet, 0,
                                    optCodes[position], position);
    if (s != null) {
      s = s.trim();
    }
    if (s == null || s.equals("")) {
      s = null;
    }
    return s;
  }

  /**
   * This method builds an option code by walking the evaluation records recursively.
   *
   * @param attrLookups lookup tables
   * @param indexName lookup key
   * @param headerTable vin codes to match, one for each character position
   * @param charIndex current position in headerTable
   * @param returnValue contains the value to return if the method will be empty.
   * @param position index of the option
   * @return The decoded name
   */
  private String lookupValueRecursive(EvalTable[] attrLookups, String indexName,
                                      String[] headerTable,
                                      int charIndex, String returnValue, int position) {
    String codes = null;
    String infoText = "";
    String altRecord = null;
    String nextRecord = null;
    String attrName = "";
    boolean evalOk = true;
    attrLookups[position].setParameter(1, indexName);
    attrLookups[position].execute();

    if (attrLookups[position].next()) {
      // we have the record
      codes = attrLookups[position].getString(1); // codes to interpret
      altRecord = attrLookups[position].getString(2); // alternative record
      nextRecord = attrLookups[position].getString(3); // record for the next position
      attrName = attrLookups[position].getString(5); // attribute
      attrDetails[position].setParameter(1, attrName);
      attrDetails[position].execute();
      if (attrDetails[position].next()) {
        infoText = attrDetails[position].getString(1);
      }
      evalOk = (! (headerTable[charIndex] != null
                    && ((codes == null) || (codes.indexOf(headerTable[charIndex]) < 0))));
      if (evalOk) {
        if ( (nextRecord != null) && (!nextRecord.equals("0"))) {
          returnValue = lookupValueRecursive(attrLookups, nextRecord, headerTable, charIndex + 1,
                                             returnValue, position);
        }
      }
      if (evalOk) {
        if ( (attrName != null) && (!attrName.equals("0"))) {
          attrDetails[position].setParameter(1, attrName);
          attrDetails[position].execute();
          if (attrDetails[position].next()) {
            attrName = attrDetails[position].getString(1);
          }
          if (returnValue == null || returnValue.equals("")) {
            returnValue = attrName;
          } else {
            returnValue = returnValue + "/" + attrName;
          }
        }
      }

      if ( (altRecord != null) && (!altRecord.equals("0"))) {
        returnValue = lookupValueRecursive(attrLookups, altRecord, headerTable, charIndex,
                                           returnValue, position);
      }
    }
    return returnValue;
  }

  private void buildKeyValues() {
    String[] headerTable = new String[4];
    String seenKeys = "";
    String keyType = "";
    String groupKeyType = "";
    String optRecord = null;
    String fieldEval = null;
    boolean evalOk = true;
    char[] charTable = null;
    int charCount = 0;

    try {
      seenKeys = "";
      for (int i = 1; i <= table.count; i++) {

        // the check digit and the model year are not looked up
        if (!table.keys[i - 1].equals("J") && !table.keys[i - 1].equals("d")) {
          if (seenKeys.indexOf(table.keys[i - 1]) <= -1) {
            seenKeys += table.keys[i - 1]; // duplicate protection
            optRecord = null;
            String evalField = null;
            String valueKey = null;
            keyTable.setParameter(1, tableId);
            keyTable.setParameter(2, "" + (int) table.keys[i - 1].charAt(0));
            keyTable.setParameter(3, table.codes[i - 1]);
            keyTable.execute();
            while (keyTable.next()) {
              evalOk = true;
              groupKeyType = null;
              fieldEval = "";
              evalField = keyTable.getString(1);
              valueKey = keyTable.getString(2);
              rulesTable.setParameter(1, evalField);
              rulesTable.execute();
              while (rulesTable.next()) {
                keyType = rulesTable.getString(2);
                keyType = "" + (char) Integer.parseInt(keyType); //char, not numeric
                String ruleValue = rulesTable.getString(3);
                if (groupKeyType == null) {
                  groupKeyType = keyType;
                }
                if (groupKeyType.equals(keyType)) {
                  fieldEval = fieldEval + " < " + keyType + " = " + ruleValue + " >";

                } else {
                  evalOk = matchesRule(fieldEval);

                  fieldEval = " < " + keyType + " = " + ruleValue + " >";

                  groupKeyType = keyType;
                  if (!evalOk) {
                    break;
                  }
                }
              }
              // a group of rules that does not match skips this record
              if (! (evalOk)) {
                continue;
              }
              if (groupKeyType != null && fieldEval != null && !fieldEval.trim().equals("")) {
                evalOk = matchesRule(fieldEval);
              }
              fieldEval = "";
              if (evalOk) {
                table.values[i - 1] = null;
                valueTable.setParameter(1, valueKey);
                valueTable.execute();
                table.values[i - 1] = null;
                while (valueTable.next()) {
                  if (table.values[i - 1] != null) {
                    table.values[i - 1] = table.values[i - 1] + "; " + valueTable.getString(1);
                  } else {
                    table.values[i - 1] = valueTable.getString(1);
                  }
                }
                extraTable.setParameter(1, evalField);
                extraTable.execute();
                while (extraTable.next()) {
                  scratch.count += 1;
                  scratch.codes[scratch.count - 1] = table.codes[i - 1];
                  scratch.keys[scratch.count - 1] = "" +
                      (char) Integer.parseInt(extraTable.getString(2));
                  scratch.values[scratch.count - 1] = extraTable.getString(1);
                }
                for (int k1 = 0; k1 < optDataCount; k1++) {
                  optAttrs[k1].setParameter(1, evalField);
                  optAttrs[k1].execute();
                  optLookups[k1].setParameter(1, "T");
                  optLookups[k1].execute();
                  if (optLookups[k1].next()) {
                    fieldEval = optLookups[k1].getString(7);
                    StringTokenizer st = new StringTokenizer(fieldEval, ";");
                    charTable = new char[st.countTokens()];
                    int count = 0;
                    while (st.hasMoreTokens()) {
                      charTable[count] = ( (char) Integer.parseInt(st.nextToken()));
                      count += 1;
                    }
                    charCount = charTable.length;
                    headerTable = new String[charCount];
                  }
                  for (int k = 1; k <= table.count; k++) {
                    for (int i1 = 0; i1 < charCount; i1++) {
                      if (table.keys[k - 1].equals("" + charTable[i1])) {
                        headerTable[i1] = table.codes[k - 1];
                      }
                    }
                  }
                  if (optAttrs[k1].next()) {
                    optRecord = optAttrs[k1].getString(1);
                    fieldEval = lookupValue(attrLookups, optRecord, headerTable, k1);
                    optCodes[k1] = fieldEval;
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception ex) {
      throw ex;
    }
  }
  public boolean decodeVIN(String vin) throws Exception {
    return decodeVIN(vin, true);
  }

  public boolean decodeVIN(String vin, boolean testCD) throws Exception {
    boolean dec = false;
    vin = vin.toUpperCase().replace('O', '0').replace('I', '1');
    for (int i = 0; i <= maxDbIndex; i++) {
      CachedQuery.ensureCacheSize(i);
      dec = decodeInternal(vin, testCD);
      if (dec) {
        break;
      }
    }
    return dec;
  }

  private synchronized boolean decodeInternal(String vin, boolean testCD) throws Exception {
    mpgCode = null;

    int VIN_LENGTH = 17;
    extraText = "";
    decoded = false;
    for (int i = 0; i < optDataCount; i++){
        optCodes[i] = null;
    }
    if (vin == null || vin.trim().equals("")) {
      errorCode = 2;
      return false;
    }
    /* Initialize the error code */
    errorCode = 0;
    input = vin;

    if (hasIllegalChars(vin)) {
      errorCode = 1;
      return false;
    }
    if (vin.length() < 10) {
      errorCode = 2;
      return false;

    } else if (vin.length() > VIN_LENGTH) {
      errorCode = 3;
      return false;
    }

    // a full length VIN is checked further
    if (vin.length() == VIN_LENGTH) {
      // check if its a known bad VIN.
      if (isPlaceholderVin(vin)) {
        errorCode = 4;
        return false;
      }
      // check the CD.
      if (!isCheckDigitValid(vin) && testCD) {
        errorCode = 4;
        return false;
      }
    }

    if (! (baseDecoder.checkEvaluation(vin))) {
      errorCode = 5;
      return false;

    }

    workCode = baseDecoder.getWorkCode();
    yearCodes = baseDecoder.getYearCodes();
    tableId = baseDecoder.getTableId();

    splitSegments(vin);

    if (! (checkYearCode(vin))) {
      errorCode = 6;
      return false;
    }

    /* Check the additional evaluation if there is any */
    if (this.ruleText != null && !ruleText.equals("")) {
      parseRules(vin);
    }

    applyFlags();
    buildKeyValues();

     mergeExtraKeys();

    decoded = true;

    // Adds country, make, manufacturer and vehicle type to the table

    putValue("K", baseDecoder.getCountryName());
    putValue("a", baseDecoder.getMakeName());
    putValue("Y", baseDecoder.getManufacturerName());
    putValue("o", baseDecoder.getVehicleTypeName());
    if(mpgDecoded){
      String mpgKey = vin.substring(0, 8) + "0" + vin.substring(9, 10);
      mpgTable.setParameter(1, mpgKey);
      mpgTable.execute();
      if(mpgTable.next()){
        mpgCode = mpgTable.getString(1);
      }
    }
    mergeDuplicateKeys();
    return true;
  }

  private void putValue(String key, String value) {
    int i = 0;
    boolean duplicate = false;
    for(i = 0; i < table.count; i++){
      if(table.keys[i].equals(key)){
        table.values[i] = value;
        duplicate = true;
        break;
      }
    }
    if(!duplicate){
      table.keys[table.count] = key;
      table.values[table.count] = value;
      table.count++;
    }
  }

  /** Merges the values of a repeated key into its first occurrence. */
  private void mergeDuplicateKeys() {
    for(int i = 0; i < table.count; i++){
      for(int j = i+1; j < table.count; j++){
        if(table.keys[i] != null && table.keys[j] != null && table.keys[i].equals(table.keys[j])){
          table.values[i] += "; " + table.values[j];
          table.keys[j] = null;
          table.values[j] = null;
          for(int k = j+1;k < table.count; k++ ){
            table.keys[k-1] = table.keys[k];
            table.values[k-1] = table.values[k];
          }
          table.count--;
          table.keys[table.count] = null;
          table.values[table.count] = null;
          j--;
        }
      }
    }
  }

  protected String escapeXml(String s) {
    final String[] escapeString = new String[] {
              "&", "&amp;",
              "'", "&apos;",
              "\"", "&quot;",
              "<", "&lt;",
              ">", "&gt;"};
    boolean exit = false;
    if (s == null || s.length() <= 0) {
      return s;
    }
    // first replace the ampersands
    int i = 0;
    int pos = 0;
    while (! (exit)) {
      exit = true;
      pos = s.indexOf(escapeString[i * 2], pos);
      if (pos == 0) {
        s = (escapeString[ (i * 2) + 1] + s.substring(1));
        exit = false;
        pos++;
      } else if (pos > 0 && pos < s.length() - 1) {
        // replace all the characters in the middle
        s = s.substring(0, pos) + escapeString[ (i * 2) + 1] + s.substring(pos + 1);
        exit = false;
        pos++;
      } else if (pos == s.length() - 1) {
        // replace the last string, if the last string contain one of the characters that needs to
        // be replaced
        s = s.substring(0, pos) + escapeString[ (i * 2) + 1];
        exit = false;
        pos++;
      }
    }
    for (i = 1; i < escapeString.length / 2; i++) {
      exit = false;
      while (! (exit)) {
        exit = true;
        pos = s.indexOf(escapeString[i * 2]);
        if (pos == 0) {
          s = (escapeString[ (i * 2) + 1] + s.substring(1));
          exit = false;
        } else if (pos > 0 && pos < s.length() - 1) {
          // replace all the characters in the middle
          s = s.substring(0, pos) + escapeString[ (i * 2) + 1] + s.substring(pos + 1);
          exit = false;
        } else if (pos == s.length() - 1) {
          // replace the last string, if the last string contain one of the characters that needs to
          // be replaced
          s = s.substring(0, pos) + escapeString[ (i * 2) + 1];
          exit = false;
        }
      }
    }
    return s;
  }

  /**
   * This methods returns the XML escaped value of the key specified in the argument. Several
   * values of the same key are separated by "; ".
   * <pre>
   * Some of the available keys :
   *
   * "2" MPG
   * "A" Assembly Plant
   * "B" Body Type
   * "K" Country
   * "Y" Manufacturer
   * "a" Make
   * "d" Model Year
   * "e" Model
   * "o" Vehicle Type
   * "t" Trim Level
   *
   * </pre>
   * @param key The key of the field to decode
   * @return the decoded value for the key, or null if the vin is not decoded or the key is missing
   */
  public String queryStdValue(String key) {
    String value = null;
    try {

      if (decoded) {
        if (key.equals("K")) {
          value = baseDecoder.getCountryName();
        } else if (key.equals("a")) {
          value = baseDecoder.getMakeName();
        } else if (key.equals("Y")) {
          value = baseDecoder.getManufacturerName();
        } else if (key.equals("o")) {
          value = baseDecoder.getVehicleTypeName();
        } else if (key.equals("2")) {
          value = mpgCode;
        }
        if(value == null) {
          for (int i = 1; i <= table.count; i++) {
            if (table.keys[i - 1].equals(key)) {
              if (value == null) {
                value = table.values[i - 1];
              } else {
                value = value + "; " + table.values[i - 1];
              }
            }
          }
        }
      }
      return escapeXml(value);
    } catch (Exception ex) {
      return null;
    }

  }

  /**
   * This methods return the first non standard key name and its value.
   * The next ones are returned by <code>queryNextNonStd()</code>.
   *
   * @return STRING[] array of first Non Std features
   */
  public String[] queryFirstNonStd() {
    nonStdSeen = "";
    return findNonStd(1);
  }

  /**
   * This methods return the second and next non standard keys and their values.
   *
   * @return STRING[] array of second and next Non Std features
   */
  public String[] queryNextNonStd() {
    if (nonStdSeen == null) {
      nonStdSeen = "";
      nonStdIndex = 1;
    }
    return findNonStd(nonStdIndex);
  }

  private String[] findNonStd(int index) {
    String[] pair = null;
    String keyName = null;
    String value = null;
    boolean foundNonStd = false;
    String key = null;

    try {
      if (! (this.decoded)) {
        return null;
      }

      this.nonStdIndex = index;
      for (int i = this.nonStdIndex; i <= table.count; i++) {

        if (skipKeyChars.indexOf(table.keys[i - 1]) < 0) {
          key = table.keys[i - 1];

          if (this.nonStdSeen.indexOf(key) <= -1) {
            nonStdSeen = nonStdSeen + key;
            keyName = KeyTypeLookup.lookupKeyType(key);
            this.nonStdIndex = i + 1;
            if (keyName != null) {
              value = queryStdValue(key);
              if (value != null) {
                foundNonStd = true;
                break;
              }
            }
          }
        }
      }
    } catch (Exception ex) {
    }
    if (foundNonStd) {
      pair = new String[2];
      pair[0] = keyName;
      pair[1] = value;
    }

    return pair;
  }

  /** Returns the NAPA Code for the vin. */
  public String getNapaCode() {
    return napaIndex >= 0 ? optCodes[napaIndex] : null;
  }

  /** Returns the JATO Code for the vin. */
  public String getJatoCode() {
    return jatoIndex >= 0 ? optCodes[jatoIndex] : null;
  }

  /** Returns the NAPA Code for the vin. */
  public String getNAPA() {
    return napaIndex >= 0 ? optCodes[napaIndex] : null;
  }

  /** Returns the MPG rating for the vin. */
  public String getMPG() {
    return queryStdValue("2");
  }

  /** Returns the JATO Code for the vin. */
  public String getJATO() {
    return jatoIndex >= 0 ? optCodes[jatoIndex] : null;
  }

  /** Returns the JDPower code for the vin. */
  public String getJdPower() {
    return jdPowerIndex >= 0 ? optCodes[jdPowerIndex] : null;
  }

  //////////  MISCELLANEOUS QUESTIONS METHODS ///////////////////////////////

  /**
   * Returns the Assembly Plant.
   * <b>A</b>
   *
   * @return Assembly Plant
   */
  public String getAssemblyPlant() {
    return queryStdValue("A");
  }

  /**
   * Returns the Assembly Plant.
   * <b>A</b>
   *
   * @return Assembly Plant
   */
  public String getAssyPlant() {
    return queryStdValue("A");
  }

  /**
   * Returns the Body Style.
   * <b>B</b>
   *
   * @return Body Style
   */
  public String getBody() {
    return queryStdValue("B");
  }

  /**
   * Returns the Body Style.
   * <b>B</b>
   *
   * @return Body Style
   */
  public String getBodyType() {
    return queryStdValue("B");
  }

  /**
   * Returns the Cab Type.
   * <b>C</b>
   *
   * @return Cab Type
   */
  public String getCabType() {
    return queryStdValue("C");
  }

  /**
   * Returns the Trailer Type.
   * <b>D</b>
   *
   * @return Trailer Type
   */
  public String getTrailerType() {
    return queryStdValue("D");
  }

  /**
   * Returns the Bus Type.
   * <b>E</b>
   *
   * @return Bus Type
   */
  public String getBusType() {
    return queryStdValue("E");
  }

  /**
   * Returns the Fuel Type.
   * <b>F</b>
   *
   * @return Fuel Type
   */
  public String getFuelType() {
    return queryStdValue("F");
  }

  /**
   * Returns the Carline Code.
   * <b>G</b>
   *
   * @return Carline Code
   */
  public String getCarlineCode() {
    return queryStdValue("G");
  }

  /**
   * Returns the Chassis.
   * <b>H</b>
   *
   * @return Chassis
   */
  public String getChassis() {
    return queryStdValue("H");
  }

  /**
   * Returns the Model Change.
   * <b>I</b>
   *
   * @return Model Change
   */
  public String getModelChange() {
    return queryStdValue("I");
  }

  /**
   * Returns the Check Digit.
   * <b>J</b>
   *
   * @return Check Digit
   */
  public String getCheckDigit() {
    return queryStdValue("J");
  }

  /**
   * Returns the Country.
   * <b>K</b>
   *
   * @return Country
   */
  public String getCountry() {
    return queryStdValue("K");
  }

  /**
   * Returns the Length.
   * <b>L</b>
   *
   * @return Length
   */
  public String getLength() {
    return queryStdValue("L");
  }

  /**
   * Returns the Motorcycles Type.
   * <b>M</b>
   *
   * @return Motorcycles Type
   */
  public String getMotorcyclesType() {
    return queryStdValue("M");
  }

  /**
   * Returns the Drive Line Type.
   * <b>N</b>
   *
   * @return Drive Line Type
   */
  public String getDriveLineType() {
    return queryStdValue("N");
  }

  /**
   * Returns the Engine Type.
   * <b>O</b>
   *
   * @return Engine Type
   */
  public String getEngine() {
    return queryStdValue("O");
  }

  /**
   * Returns the Engine Type.
   * <b>O</b>
   *
   * @return Engine Type
   */
  public String getEngineType() {
    return queryStdValue("O");
  }

  /**
   * Returns the Horsepower.
   * <b>P</b>
   *
   * @return Horsepower
   */
  public String getHorsepower() {
    return queryStdValue("P");
  }

  /**
   * Returns the Engine Series Code.
   * <b>Q</b>
   *
   * @return Engine Series Code
   */
  public String getEngineSeriesCode() {
    return queryStdValue("Q");
  }

  /**
   * Returns the GVWR Class.
   * <b>R</b>
   *
   * @return GVWR Class
   */
  public String getGVWRClass() {
    return queryStdValue("R");
  }

  /**
   * Returns the GVWR Prod Range.
   * <b>S</b>
   *
   * @return GVWR Prod Range
   */
  public String getGVWRProdRange() {
    return queryStdValue("S");
  }

  /**
   * Returns the Tonnage.
   * <b>T</b>
   *
   * @return Tonnage
   */
  public String getTonnage() {
    return queryStdValue("T");
  }

  /**
   * Returns the Material.
   * <b>U</b>
   *
   * @return Material
   */
  public String getMaterial() {
    return queryStdValue("U");
  }

  /**
   * Returns the Identification.
   * <b>V</b>
   *
   * @return Identification
   */
  public String getIdentification() {
    return queryStdValue("V");
  }

  /**
   * Returns the Wheel Base.
   * <b>W</b>
   *
   * @return Wheel Base
   */
  public String getWheelBase() {
    return queryStdValue("W");
  }

  /**
   * Returns the Axle Configuration.
   * <b>X</b>
   *
   * @return Axle Configuration
   */
  public String getAxleConfiguration() {
    return queryStdValue("X");
  }

  /**
   * Returns the Manufacturer Name.
   * <b>Y</b>
   *
   * @return Manufacturer Name
   */
  public String getManufacture() {
    return queryStdValue("Y");
  }

  /**
   * Returns the Manufacturer Name.
   * <b>Y</b>
   *
   * @return Manufacturer Name
   */
  public String getManufacturer() {
    return queryStdValue("Y");
  }

  /**
   * Returns the Engine Manufacturer.
   * <b>Z</b>
   *
   * @return Engine Manufacturer
   */
  public String getEngineManufacturer() {
    return queryStdValue("Z");
  }

  /**
   * Returns the Curb Weight.
   * <b>]</b>
   *
   * @return Curb Weight
   */
  public String getCurbWeight() {
    return queryStdValue("]");
  }

  /**
   * Returns the Photos.
   * <b>^</b>
   *
   * @return Photos
   */
  public String getPhotos() {
    return queryStdValue("^");
  }

  /**
   * Returns the Reserved.
   * <b>`</b>
   *
   * @return Reserved
   */
  public String getReserved() {
    return queryStdValue("`");
  }

  /**
   * Returns the Make.
   * <b>a</b>
   *
   * @return Make
   */
  public String getMake() {
    return queryStdValue("a");
  }

  /**
   * Returns the Introduction Type.
   * <b>b</b>
   *
   * @return Introduction Type
   */
  public String getIntroductionType() {
    return queryStdValue("b");
  }

  /**
   * Returns the WMI.
   * <b>c</b>
   *
   * @return WMI
   */
  public String getWMIIDCode() {
    return queryStdValue("c");
  }



  /**
   * Returns the Model Year.
   * <b>d</b>
   *
   * @return Model Year
   */
  public String getYear() {
    return queryStdValue("d");
  }

  /**
   * Returns the Model Year.
   * <b>d</b>
   *
   * @return Model Year
   */
  public String getModelYear() {
    return queryStdValue("d");
  }

  /**
   * Returns the Model.
   * <b>e</b>
   *
   * @return Model
   */
  public String getModel() {
    return queryStdValue("e");
  }

  /**
   * Returns the Sales Name.
   * <b>f</b>
   *
   * @return Sales Name
   */
  public String getSalesName() {
    return queryStdValue("f");
  }

  /**
   * Returns the Plant Code.
   * <b>g</b>
   *
   * @return Plant Code
   */
  public String getPlantCode() {
    return queryStdValue("g");
  }

  /**
   * Returns the Production Seq. Number.
   * <b>h</b> it is the same as method call with the h parameter queryStdValue("h")
   *
   * @return Production Sequence Number
   */
  public String getProductionID() {
    return queryStdValue("h");
  }

  /**
   * Returns the Production Seq. Number.
   * <b>h</b> it is the same as method call with the h parameter queryStdValue("h")
   *
   * @return Production Sequence Number
   */
  public String getProductionSeqNumber() {
    return queryStdValue("h");
  }

  /**
   * Returns the Restraint System.
   * <b>i</b>
   *
   * @return Restraint System
   */
  public String getRestraintSystem() {
    return queryStdValue("i");
  }

  /**
   * Returns the Series.
   * <b>j</b>
   *
   * @return Series
   */
  public String getSeries() {
    return queryStdValue("j");
  }

  /**
   * Returns the Optional Features.
   * <b>k</b>
   *
   * @return Optional Features
   */
  public String getOptionalFeatures() {
    return queryStdValue("k");
  }

  /**
   * Returns the Mobile6 Class.
   * <b>l</b>
   *
   * @return Mobile6 Class
   */
  public String getMobile6Class() {
    return queryStdValue("l");
  }

  /**
   * Returns the Engine Modifier.
   * <b>m</b>
   *
   * @return Engine Modifier
   */
  public String getEngineModifier() {
    return queryStdValue("m");
  }

  /**
   * Returns the Body Dimensions.
   * <b>n</b>
   *
   * @return Body Dimensions
   */
  public String getBodyDimensions() {
    return queryStdValue("n");
  }

  /**
   * Returns the Vehicle Type.
   * <b>o</b>
   *
   * @return Vehicle Type
   */
  public String getVehType() {
    return queryStdValue("o");
  }
  public String getVehicleType() {
    return queryStdValue("o");
  }


  /**
   * Returns the Equipment.
   * <b>p</b>
   *
   * @return Equipment
   */
  public String getEquipment() {
    return queryStdValue("p");
  }

  /**
   * Returns the Steering.
   * <b>q</b>
   *
   * @return Steering
   */
  public String getSteering() {
    return queryStdValue("q");
  }

  /**
   * Returns the Transmission.
   * <b>r</b>
   *
   * @return Transmission
   */
  public String getTransmission() {
    return queryStdValue("r");
  }

  /**
   * Returns the Emissions Code.
   * <b>s</b>
   *
   * @return Emissions Code
   */
  public String getEmissionsCode() {
    return queryStdValue("s");
  }

  /**
   * Returns the Trim Level.
   * <b>t</b>
   *
   * @return Trim Level
   */
  public String getTrim() {
    return queryStdValue("t");
  }

  /**
   * Returns the Trim Level.
   * <b>t</b>
   *
   * @return Trim Level
   */
  public String getTrimLevel() {
    return queryStdValue("t");
  }

  /**
   * Returns the Brake System.
   * <b>u</b>
   *
   * @return Brake System
   */
  public String getBrakeSystem() {
    return queryStdValue("u");
  }

  /**
   * Returns the Frame Type.
   * <b>v</b>
   *
   * @return Frame Type
   */
  public String getFrameType() {
    return queryStdValue("v");
  }

  /**
   * Returns the Vehicle Class.
   * <b>w</b>
   *
   * @return Vehicle Class
   */
  public String getVehicleClass() {
    return queryStdValue("w");
  }

  /**
   * Returns the Engine Displacement.
   * <b>x</b>
   *
   * @return Engine Displacement
   */
  public String getEngineDisplacement() {
    return queryStdValue("x");
  }

  /**
   * Returns the Trailer Brand.
   * <b>y</b>
   *
   * @return Trailer Brand
   */
  public String getTrailerBrand() {
    return queryStdValue("y");
  }

  /**
   * Returns the Trailer Color.
   * <b>z</b>
   *
   * @return Trailer Color
   */
  public String getTrailerColor() {
    return queryStdValue("z");
  }


  /** Returns the information decoded as HashTable */
  public Hashtable getDecodedValuesAsHT() {
    if (decodedHashtable == null) {
      decodedHashtable = new Hashtable();
    }
    decodedHashtable.clear();
    for (int i = 0; i <= table.count - 1; i++) {
      if (table.values[i] != null) {
        decodedHashtable.put(table.keys[i], table.values[i]);
      }
    }
    if (isNapaDecoded()) {
      String value = getNapaCode();
      if (value != null) {
        decodedHashtable.put("1", value);
      }
    }

    if (isJatoDecoded()) {
      String value = getJatoCode();
      if (value != null) {
        decodedHashtable.put("3", value);
      }
    }
    if(isJdPowerDecoded()){
      String value = getJdPower();
      if(value != null){
        decodedHashtable.put("7", value);
      }
    }

    if(mpgCode != null) {
      decodedHashtable.put("2", mpgCode);
    }

    return decodedHashtable;
  }

  /** Returns the decoded keys */
  public Vector getAllKeys() {
    Vector values = new Vector();
    for (int i = 0; i <= table.count - 1; i++) {
      values.addElement(table.keys[i]);
    }
    return values;
  }

  /** Returns the decoded keys */
  public String[] getAllKeysAsString() {
    String[] values = new String[table.count];
    for (int i = 0; i <= table.count - 1; i++) {
      values[i] = table.keys[i];
    }
    return values;
  }

  /** Returns the key names */
  public Vector getAllKeyNames() {
    Vector values = new Vector();
    for (int i = 0; i <= table.count - 1; i++) {
      values.addElement((String) keyNames.get(table.keys[i]));
    }
    return values;
  }

  /** Returns the key names as String */
  public String[] getAllKeyNamesAsString() {
    String[] values = new String[table.count];
    for (int i = 0; i <= table.count - 1; i++) {
      values[i] = (String) keyNames.get(table.keys[i]);
    }
    return values;
  }

  /** Returns the values */
  public Vector getAllValues() {
    Vector values = new Vector();
    for (int i = 0; i <= table.count - 1; i++) {
      values.addElement(table.values[i]);
    }
    return values;
  }

  /** Returns the values as string*/
  public String[] getAllValuesAsString() {
    String[] values = new String[table.count];
    for (int i = 0; i <= table.count - 1; i++) {
      values[i] = table.values[i];
    }
    return values;
  }

  public String getAsXML() {
    return buildXml(napaDecoded);
  }

  protected String buildXml(boolean oldFormat) {
    if (oldFormat) {
      return buildLegacyXml(true);
    }
    return getAsXMLNewFormat();
  }

  public String getAsXML_OF() {
    return buildLegacyXml(true);
  }

  /** Builds the XML in the old format. */
  protected String buildLegacyXml(boolean includeCloseTag) {
    String xmlOutput = "";
    xmlOutput = xmlOutput + "<VIN";
    xmlOutput = xmlOutput + " version=\"" + getVersion() + "\"";
    xmlOutput = xmlOutput + " value=\"" + escapeXml(this.input) + "\"";
    if (errorCode == 0) {
      xmlOutput = xmlOutput + " make=\"" + getMake() + "\"";
      xmlOutput = xmlOutput + " model=\"" + getModel() + "\"";
      xmlOutput = xmlOutput + " year=\"" + getYear() + "\"";
      if (napaDecoded) {
        xmlOutput += " napa=\"" + getNapaCode() + "\"";
      }
      xmlOutput = xmlOutput + " assembly=\"" + getAssemblyPlant() + "\"";
      xmlOutput = xmlOutput + " manufacturer=\"" + getManufacture() + "\"";
      xmlOutput = xmlOutput + " body=\"" + getBody() + "\"";
      xmlOutput = xmlOutput + " country=\"" + getCountry() + "\"";
      xmlOutput = xmlOutput + " drive_line_type=\"" + getDriveLineType() + "\"";
      xmlOutput = xmlOutput + " engine=\"" + getEngine() + "\"";
      xmlOutput = xmlOutput + " transmission=\"" + getTransmission() + "\"";
      xmlOutput = xmlOutput + " production_id=\"" + getProductionID() + "\"";
      xmlOutput = xmlOutput + " trim=\"" + getTrim() + "\"";
      xmlOutput = xmlOutput + " vehicle_type=\"" + getVehType() + "\"";
      xmlOutput += " >" +  "\n";

      xmlOutput += "<NONSTDS>";
      String[] pair = queryFirstNonStd();
      while (pair != null) {
        xmlOutput += "<NONSTD name=\"" + pair[0] + "\" val=\"" + pair[1] + "\"/>" + "\n";
        pair = queryNextNonStd();
      }
      xmlOutput += "</NONSTDS>";
    } else {
      xmlOutput += " error=\"" + getLastError() + "\">";
    }
    if (includeCloseTag) {
      xmlOutput += this.xmlCloseTag;
    }
    return xmlOutput;
  }

  /**
   * Returns the decoded VIN as XML, together with the versions of the databases.
   */
  public String getAsXMLNewFormat() {
    StringBuffer xmlOutput = new StringBuffer();
    xmlOutput.append("<VINPOWER" + " version=\"" + getVersion() + "\">");
    // the first database is the main module
    CachedQuery.ensureCacheSize(0);
    String dbVersion = VersionInfo.getVersionString();
    String dbReleaseDate = dbVersion.substring(dbVersion.length() - 11).replace(' ', '.');
    String dbName = dbVersion.substring( 0, (dbVersion.length() - 11) - 1);
    xmlOutput.append("<DATABASE version=\"" + dbReleaseDate + "\">");
    xmlOutput.append("<MODULE name=\""+dbName+"\" version=\""+dbReleaseDate+"\"/>");
    for(int k = 1; k <= maxDbIndex; k++){
      CachedQuery.ensureCacheSize(k);
      String internalDbVersion = VersionInfo.getVersionString();
      dbReleaseDate = internalDbVersion.substring(internalDbVersion.length() - 11).replace(' ', '.');
      dbName = internalDbVersion.substring( 0, (internalDbVersion.length() - 11) - 1);
      xmlOutput.append("<MODULE name=\""+dbName+"\" version=\""+dbReleaseDate+"\"/>");
    }
    xmlOutput.append("</DATABASE>");
    xmlOutput.append("<VIN number=\"" + escapeXml(this.input) + "\">");
    if (errorCode == 0) {
      xmlOutput.append("<DECODED");
      xmlOutput.append(" Model_Year=\"" + getYear() + "\"");
      xmlOutput.append(" Make=\"" + getMake() + "\"");
      xmlOutput.append(" Model=\"" + getModel() + "\"");
      if (napaDecoded) {
        xmlOutput.append(" napa=\"" + getNapaCode() + "\"");
      }
      xmlOutput.append(">");
      Vector keys = getAllKeys();
      Vector names = getAllKeyNames();
      Vector values = getAllValues();

      int i = 0;
      String lastKey = "";
      String lastValue = null;
      for (i = 0; i < keys.size(); i++) {
        if (!lastKey.equals(names.elementAt(i))) {
          if (lastValue != null) {
            xmlOutput.append("<ITEM");
            xmlOutput.append(" name=\"" + lastKey + "\"");
            xmlOutput.append(" value=\"" + escapeXml(lastValue) + "\"/>");
          }
          lastKey = (String) names.elementAt(i);
          lastValue = (String) values.elementAt(i);
        } else {
          lastValue += "; " + values.elementAt(i);
        }
      }
      if (lastValue != null) {
        xmlOutput.append("<ITEM");
        xmlOutput.append(" name=\"" + lastKey + "\"");
        xmlOutput.append(" value=\"" + escapeXml(lastValue) + "\"/>");
      }

      if (isJatoDecoded() && (optCodes[jatoIndex] != null)) {
        xmlOutput.append("<ITEM");
        xmlOutput.append(" name=\"" + "JATO" + "\"");
        xmlOutput.append(" value=\"" + optCodes[jatoIndex] + "\"/>");
      }
      if (isNapaDecoded() && (optCodes[napaIndex] != null)) {
        xmlOutput.append("<ITEM");
        xmlOutput.append(" name=\"" + "NAPA" + "\"");
        xmlOutput.append(" value=\"" + optCodes[napaIndex] + "\"/>");
      }
      if (isJdPowerDecoded() && (optCodes[jdPowerIndex] != null)){
        xmlOutput.append("<ITEM");
        xmlOutput.append(" name=\"" + "JDPower" + "\"");
        xmlOutput.append(" value=\"" + optCodes[jdPowerIndex] + "\"/>");
      }
      xmlOutput.append("</DECODED>");
    } else {
      xmlOutput.append("<DECODED error=\"" + this.getLastError() + "\"/>");
    }
    xmlOutput.append(this.xmlCloseTag);
    xmlOutput.append("</VINPOWER>");
    return xmlOutput.toString();
  }

}
