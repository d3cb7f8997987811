/*
 * Tests the decoder in-process against the sample databases and settings of the working directory.
 * One VinPower, opened before all tests, is shared, so each test decodes its own VIN first and
 * reads only what that decode left. The tests cover the named getters, every error message,
 * iteration over non-standard keys, the keyed table and parallel lists, both XML forms and the
 * second database. They also cover lower-level helpers: rule matching on a CodeTableBase, a failed
 * SqlQuery open, and EvalChecker's year and group checks.
 */
package com.quaberex.vp4j;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** VinPower on the sample databases and settings in stubs/, the tests' working directory. */
class VinPowerTest {
	static final String ACCORD = "1HGCB7646MA211103";
	/**
	 * Shared across tests; JUnit does not fix test order, so no test may rely on another test's
	 * decode.
	 */
	static VinPower vp;

	@BeforeAll
	static void open() throws Exception {
		// Built once; if construction throws, every test in the class fails.
		vp = new VinPower();
	}

	@Test
	void decodesTheNamedFields() throws Exception {
		assertTrue(vp.decodeVIN(ACCORD));
		assertEquals("OK", vp.getLastError());
		assertEquals("Honda", vp.getMake());
		assertEquals("Accord", vp.getModel());
		assertEquals("1991", vp.getYear());
		assertEquals("Sedan 4 Door", vp.getBody());
		assertEquals("DX; LX", vp.getTrim());
		assertEquals("2.2L I4", vp.getEngine());
		assertEquals("Marysville, Ohio", vp.getAssemblyPlant());
		assertEquals("211103", vp.getProductionID());
		assertEquals("6", vp.getCheckDigit());
		assertEquals("United States", vp.getCountry());
		assertEquals("Honda of America Mfg., Inc.", vp.getManufacturer());
		assertEquals("Passenger Car", vp.getVehType());
		assertEquals("4-Speed Automatic", vp.queryStdValue("r"));
		// A key with no decoded value gives null.
		assertNull(vp.queryStdValue("N"));
	}

	@Test
	void givesEachErrorMessage() throws Exception {
		// A fresh instance reports this before any decode.
		assertEquals("Not decoded yet", new VinPower().getLastError());
		// One case per message: Q is not allowed, nine characters are too few, eighteen too many,
		// and the fifth VIN differs from the valid one only in the ninth character, 5 instead of
		// 6, so its check fails.
		String[][] cases = {
				{"1HGCB7646MA21110Q", "VIN Number contains illegal characters"},
				{"1HGCB7646", "VIN to short to decode (It's necessary to specify at least 10 characters)"},
				{"1HGCB7646MA2111033", "VIN Execeds 17 characters"},
				{"11111111111111111", "VIN is incorrect"},
				{"1HGCB7645MA211103", "VIN is incorrect"},
				{"JN1HJ01P7LT452612", "This vehicle is unavailable"},
				{"1HGCB7150PA019342", "This vehicle is unavailable"},
				{"2GCEK19T7Y1159360", "The model year for this vehicle is unavailable"}};
		for (String[] c : cases) {
			assertFalse(vp.decodeVIN(c[0]), c[0]);
			assertEquals(c[1], vp.getLastError(), c[0]);
		}
		// The false argument skips the check digit test, so the same VIN from the cases above
		// decodes.
		assertTrue(vp.decodeVIN("1HGCB7645MA211103", false));
		assertEquals("Accord", vp.getModel());
	}

	@Test
	void listsTheNonStandardKeys() throws Exception {
		vp.decodeVIN(ACCORD);
		// queryFirstNonStd restarts the walk, queryNextNonStd gives null once the entries run out,
		// and a later first call starts over.
		assertArrayEquals(new String[] {"WMI", "Honda (USA)"}, vp.queryFirstNonStd());
		assertArrayEquals(new String[] {"Transmission", "4-Speed Automatic"}, vp.queryNextNonStd());
		assertArrayEquals(new String[] {"Manufacturer", "Honda of America Mfg., Inc."}, vp.queryNextNonStd());
		assertNull(vp.queryNextNonStd());
		assertArrayEquals(new String[] {"WMI", "Honda (USA)"}, vp.queryFirstNonStd());
	}

	@Test
	void buildsTheOptionCodes() throws Exception {
		vp.decodeVIN(ACCORD);
		assertEquals("DX/ACCORD", vp.getJatoCode());
		assertEquals("SDN/HON-ACC", vp.getJdPower());
		assertNull(vp.getNapaCode());
		vp.decodeVIN("1HGCB7558PA091769");
		assertEquals("EX/ACCORD", vp.getJatoCode());
		assertEquals("CPE/HON-ACC", vp.getJdPower());
		vp.decodeVIN("JT2AT86F6M0072146");
		assertNull(vp.getJatoCode());
	}

	@Test
	void givesAllKeysNamesAndValues() throws Exception {
		vp.decodeVIN(ACCORD);
		Hashtable ht = vp.getDecodedValuesAsHT();
		assertEquals("Accord", ht.get("e"));
		assertEquals("DX/ACCORD", ht.get("3"));
		assertEquals("SDN/HON-ACC", ht.get("7"));
		assertNull(ht.get("2"));
		List<String> keys = Arrays.asList("c", "e", "B", "t", "J", "d", "A", "h", "O", "r", "K", "a", "Y", "o");
		assertEquals(keys, vp.getAllKeys());
		assertEquals(keys, Arrays.asList(vp.getAllKeysAsString()));
		// The table holds exactly two more entries than the key list, matching the two code
		// entries under 3 and 7 that the list leaves out.
		assertEquals(keys.size(), ht.size() - 2);
		assertEquals(Arrays.asList("WMI ID.Code", "Model", "Body Type", "Trim Level"), vp.getAllKeyNames().subList(0, 4));
		assertEquals(vp.getAllKeyNames(), Arrays.asList(vp.getAllKeyNamesAsString()));
		assertEquals(Arrays.asList("Honda (USA)", "Accord", "Sedan 4 Door", "DX; LX", "6", "1991"), vp.getAllValues().subList(0, 6));
		assertEquals(vp.getAllValues(), Arrays.asList(vp.getAllValuesAsString()));
		// two ALL_KEYS rows for the trim, a CARS row with a null Key, and no text for the vehicle type
		assertTrue(vp.decodeVIN("JT2AT86F6M0072146"));
		// The two rows for one key are joined with "; ".
		assertEquals("ST; GT", vp.getDecodedValuesAsHT().get("t"));
		assertFalse(vp.getDecodedValuesAsHT().containsKey("o"));
	}

	@Test
	void writesTheXml() throws Exception {
		vp.decodeVIN(ACCORD);
		String xml = vp.getAsXML();
		// Both methods produce identical text.
		assertEquals(xml, vp.getAsXMLNewFormat());
		assertTrue(xml.startsWith("<VINPOWER version=\"VP Basic 2026.11 001; VP Truck 2026.11 002\"><DATABASE version=\"2026.11.001\">"
				+ "<MODULE name=\"VP Basic\" version=\"2026.11.001\"/><MODULE name=\"VP Truck\" version=\"2026.11.002\"/></DATABASE>"
				+ "<VIN number=\"1HGCB7646MA211103\"><DECODED Model_Year=\"1991\" Make=\"Honda\" Model=\"Accord\">"), xml);
		assertTrue(xml.contains("<ITEM name=\"Trim Level\" value=\"DX; LX\"/>"), xml);
		assertTrue(xml.endsWith("<ITEM name=\"JATO\" value=\"DX/ACCORD\"/><ITEM name=\"JDPower\" value=\"SDN/HON-ACC\"/></DECODED></VIN>\n</VINPOWER>"), xml);
		String of = vp.getAsXML_OF();
		assertTrue(of.startsWith("<VIN version=\"VP Basic 2026.11 001; VP Truck 2026.11 002\" value=\"1HGCB7646MA211103\" make=\"Honda\" model=\"Accord\" year=\"1991\" assembly="), of);
		assertTrue(of.endsWith("<NONSTD name=\"Manufacturer\" val=\"Honda of America Mfg., Inc.\"/>\n</NONSTDS></VIN>\n"), of);
		vp.decodeVIN("1HGCB7150PA019342");
		// After a failed decode the error attribute replaces the decoded items.
		assertTrue(vp.getAsXML().contains("<VIN number=\"1HGCB7150PA019342\"><DECODED error=\"This vehicle is unavailable\"/></VIN>"));
		assertTrue(vp.getAsXML_OF().endsWith(" value=\"1HGCB7150PA019342\" error=\"This vehicle is unavailable\"></VIN>\n"));
	}

	@Test
	void decodesWithTheSecondDatabase() throws Exception {
		// The version joins both modules' versions with "; ".
		assertEquals("VP Basic 2026.11 001; VP Truck 2026.11 002", vp.getVersion());
		assertTrue(vp.decodeVIN("1FDLE40G1THB26615"));
		assertEquals("Ford", vp.getMake());
		assertEquals("Econoline E-350 Cutaway", vp.getModel());
		assertEquals("Class 3: 10,001-14,000 lb", vp.getGVWRClass());
		assertArrayEquals(new String[] {"WMI", "Ford (USA) Truck"}, vp.queryFirstNonStd());
		// The next decode switches back to the first database's results.
		assertTrue(vp.decodeVIN(ACCORD));
		assertEquals("Honda", vp.getMake());
	}

	@Test
	void carsEvalsPicksTheRecord() throws Exception {
		vp.decodeVIN("1HGCB7657PA085699");
		assertEquals("EX", vp.getTrim());
		vp.decodeVIN("1HGEG8551PL015783");
		assertEquals("Si", vp.getTrim());
		assertEquals("Civic", vp.getModel());
	}

	@Test
	void checksTheCheckDigit() throws Exception {
		// An X in the check position is accepted.
		assertTrue(vp.decodeVIN("1HGED364XKA057780"));
		// Lower-case input decodes.
		assertTrue(vp.decodeVIN("1fdle40g1thb26615"));
		// Same VIN as above with only the check digit changed, so it fails.
		assertFalse(vp.decodeVIN("1FDLE40G2THB26615"));
	}

	@Test
	void turnsTheYearCodeIntoTheYear() throws Exception {
		vp.decodeVIN("1HGED364XKA057780");
		assertEquals("1989", vp.getModelYear());
		vp.decodeVIN("1HGCB7657PA085699");
		assertEquals("1993", vp.getModelYear());
		// Ten characters are enough, since the tenth carries the year code.
		vp.decodeVIN("1FDLE40G1T");
		assertEquals("1996", vp.getModelYear());
	}

	@Test
	void escapesXml() {
		// Every occurrence is escaped, including repeated ampersands.
		assertEquals("&amp;a&lt;&apos;b&quot;&gt;&amp;", vp.escapeXml("&a<'b\">&"));
		assertEquals("&lt;&lt;", vp.escapeXml("<<"));
		assertNull(vp.escapeXml(null));
	}

	@Test
	void matchesRuleRangesListsAndGroups() {
		CodeTableBase t = new CodeTableBase();
		t.workCode = "ccceeeBt";
		// Splits the characters by runs of equal letters in workCode: c gets 1HG, e gets CB7 and B
		// gets 6, which the rules below test.
		t.splitSegments("1HGCB764");
		assertTrue(t.matchesRule(" < B = 5-6 >"));
		assertTrue(t.matchesRule(" < e = a-c >"));
		assertFalse(t.matchesRule(" < B = 7-9 >"));
		assertTrue(t.matchesRule(" < e = ED3,CB7 >"));
		assertFalse(t.matchesRule(" < e = ED3 >"));
		// Separate groups are alternatives, so a match in either one is enough.
		assertTrue(t.matchesRule(" < e = ED3 > < e = CB7 >"));
		assertFalse(t.matchesRule(" < e = ED3 >' < e = CB7 >"));
		assertFalse(t.matchesRule(" < e CB7 >"));
		// A letter absent from workCode never matches.
		assertFalse(t.matchesRule(" < d = M >"));
		assertFalse(t.matchesRule(""));
	}

	@Test
	void sqlQueryReportsAFailedOpen() {
		assertThrows(Exception.class, () -> new SqlQuery().open("select * from NO_SUCH_TABLE"));
	}

	@Test
	void evalCheckerTestsTheYearListAndEveryGroup() throws Exception {
		// Sets the query cache size to zero before the checker runs.
		CachedQuery.ensureCacheSize(0);
		EvalChecker ec = new EvalChecker(null);
		assertTrue(ec.checkEvaluation(ACCORD));
		// The years this rule allows, one code character each.
		assertEquals("JKLMNPRST", ec.getYearCodes());
		assertEquals("ccceeeBtJdAhhhhhh", ec.getWorkCode());
		assertEquals("Honda", ec.getMakeName());
		assertTrue(ec.checkEvaluation("1HGED364XKA057780"));
		// The year code A is not in the allowed list.
		assertFalse(ec.checkEvaluation("1HGCB7646AA211103"));
		// CB7 becomes CD7, so the e group fails.
		assertFalse(ec.checkEvaluation("1HGCD7646MA211103"));
		// The B segment becomes 1, outside its group.
		assertFalse(ec.checkEvaluation("1HGCB7146MA211103"));
		// A VIN from the truck database does not pass this rule.
		assertFalse(ec.checkEvaluation("1FDLE40G1THB26615"));
	}
}
