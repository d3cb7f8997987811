/*
 * Decodes vehicle identification numbers with one shared VinPower instance and prints the results
 * in one of several formats. main turns the arguments into static flags, then takes VINs from a
 * file, from the argument list, or from the fixed benchmark list in doTest, and passes each one to
 * testIt. testIt creates the decoder on its first call, decodes, and picks the output format from
 * the flags. doTest times repeated decodes using decodeCount, which testIt increments. All
 * arguments are parsed before the first decode, so each flag applies to every VIN in the run.
 */
package com.quaberex.vp4j.examples;

import com.quaberex.vp4j.VinPower;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TestVindecoder {
	/**
	 * Created lazily by the first testIt or testItDepr call and reused for every later VIN, so
	 * results come from the most recent decodeVIN call.
	 */
	private static VinPower decoder = null;

	/**
	 * Output-mode flags set by main; testIt checks depTest first, then asXml, asXmlOf and asCsv,
	 * so the first one set wins.
	 */
	private static boolean asXml = false;
	private static boolean asCsv = false;
	private static boolean asXmlOf = false;
	private static boolean splitTrim = false;
	private static boolean splitJato = false;
	private static boolean depTest = false;
	private static boolean testMode = false;

	/**
	 * Counts every decode call, shown or not; doTest zeroes it after its warm-up decode so the
	 * average covers only the loop.
	 */
	private static int decodeCount = 0;

	/**
	 * Passed by doTest as the show argument: true for a single test pass so results print, false
	 * for the repeated benchmark pass.
	 */
	private static boolean freshDecode = false;

	// Characters allowed as CSV column keys.
	private final static String keyAlphabet = "1234567ABCDEFGHIJKLMNOPQRSTUVWXYZ]abcdefghijklmnopqrstuvwxyz";

	/**
	 * Columns of the CSV output, one per character, each used as a key into the decoded-values
	 * table; "t" and "3" can instead take split trim and JATO parts.
	 */
	private static String keyChars = keyAlphabet;

	/**
	 * Printed before every CSV column, including the first one after the VIN.
	 */
	private static String separator = "\t";

	public static void testIt(String vin, boolean show, boolean strict)
			throws Exception 
	{
		// Counted before decoding, so failed decodes and unshown decodes are included in doTest's
		// average.
		decodeCount++;

		if (decoder == null) {
			decoder = new VinPower();
			// The version is printed once, only when the decoder is created while test or dep mode
			// is on.
			if (testMode || depTest) {
				System.out.println("Version : " + decoder.getVersion());
				System.out.println();
				System.out.println();
			}
		}

		// A false result means no decoded fields are printed; getLastError supplies the message
		// instead.
		boolean foundInLookup = decoder.decodeVIN(vin, strict);

		if (show) {
			// Because --asXML sets both asXml and asXmlOf, the asXml branch is checked before
			// asXmlOf so that flag prints the plain XML form.
			if (asCsv || asXml || asXmlOf || depTest) {
				if (depTest) {
					String info;

					System.out.println();
					System.out.println();

					if ((info = decoder.getYear()) != null)
						System.out.println("year : " + info);

					if ((info = decoder.getMake()) != null)
						System.out.println("make : " + info);

					if ((info = decoder.getModel()) != null)
						System.out.println("model : " + info);

					if ((info = decoder.getNapaCode()) != null)
						System.out.println("napa : " + info);

					if ((info = decoder.getManufacture()) != null)
						System.out.println("manufacturer : " + info);

					if ((info = decoder.getBody()) != null)
						System.out.println("body : " + info);

					if ((info = decoder.getTrim()) != null)
						System.out.println("trim : " + info);

					if ((info = decoder.getEngine()) != null)
						System.out.println("engine : " + info);

					if ((info = decoder.getAssemblyPlant()) != null)
						System.out.println("assembly plant : " + info);

					if ((info = decoder.getProductionID()) != null)
						System.out.println("productionid : " + info);

					if ((info = decoder.getCheckDigit()) != null)
						System.out.println("checkdigit : " + info);

					if ((info = decoder.getCountry()) != null)
						System.out.println("country : " + info);

					if ((info = decoder.getVehType()) != null)
						System.out.println("type : " + info);

					if ((info = decoder.getTransmission()) != null)
						System.out.println("transmission : " + info);

					String nonStd[] = null;

					// Non-standard fields come from a cursor on the decoder, each as a name and
					// value pair, until it returns null.
					for (nonStd = decoder.queryFirstNonStd(); nonStd != null; nonStd = decoder.queryNextNonStd())
						System.out.println(nonStd[0] + " : " + nonStd[1]);

					return;
				} else if (asXml) {
					System.out.println();
					System.out.println();
					System.out.println(decoder.getAsXML());
				} else if (asXmlOf) {
					System.out.println();
					System.out.println();
					System.out.println(decoder.getAsXML_OF());
				} else if (asCsv) {
					// A VIN that does not decode still produces one line: the VIN, a separator and
					// the error between asterisks.
					if (foundInLookup) {
						String trimSplit[] = null;
						int trimCount = -1;
						String trimStr = decoder.getTrim();

						// Trim is split on ";" only when a "t" column is requested and a trim
						// exists; otherwise trimCount stays -1, which still lets the outer
						// do-while run once.
						if (splitTrim && (keyChars.indexOf("t") >= 0) && (trimStr != null)) {
							StringTokenizer sTok = new StringTokenizer(trimStr, ";");
							trimCount = sTok.countTokens();
							trimSplit = new String[trimCount];
							for (int x = 0; x < trimCount; x++)
								trimSplit[x] = sTok.nextToken().trim();
						}

						String jatoSplit[] = null;
						int jatoCount = -1;
						String jatoStr = decoder.getJATO();

						// JATO is split on "/" under the same rule for the "3" column; jatoCount
						// stays -1 when not split.
						if (splitJato && (keyChars.indexOf("3") >= 0) && (jatoStr != null)) {
							StringTokenizer sTok = new StringTokenizer(jatoStr, "/");
							jatoCount = sTok.countTokens();
							jatoSplit = new String[jatoCount];
							for (int x = 0; x < jatoCount; x++)
								jatoSplit[x] = sTok.nextToken().trim();
						}

						Hashtable htResults = decoder.getDecodedValuesAsHT();
						String key;

						// One line per combination of trim and JATO parts.
						do {
							// jatoIndex restarts for each trim part, so the lines printed are trim
							// parts times JATO parts: trim "A; B" with JATO "x/y/z" gives six
							// lines, each part taken from last to first as the counters fall.
							int jatoIndex = jatoCount;
							do {
								System.out.print(vin);
								for (int i = 0; i < keyChars.length(); i++) {
									System.out.print(separator);
									key = keyChars.charAt(i) + "";

									String val = null;

									// count minus one indexes the current part; when no split
									// happened the count is not positive and the unsplit hashtable
									// value is used.
									if (key.equals("t") && (trimCount > 0))
										val = trimSplit[trimCount - 1];
									else if (key.equals("3") && (jatoIndex > 0))
										val = jatoSplit[jatoIndex - 1];
									else
										val = (String) htResults.get(key);

									// A missing key leaves the column empty but keeps its
									// separator, so columns stay aligned across VINs.
									if (val != null)
										System.out.print(val);
								}
								jatoIndex--;
								System.out.println();
							} while (jatoIndex > 0);

							trimCount--;
						} while (trimCount > 0);
					} else {
						System.out.print(vin);
						System.out.print(separator);
						System.out.print(" *** ");
						System.out.print(decoder.getLastError());
						System.out.print(" *** ");
						System.out.println();
					}
				}
			} else {
				System.out.println();
				System.out.println();

				System.out.println("VIN : " + vin);
				if (foundInLookup) {

					Vector keys = decoder.getAllKeys();
					Vector keyNames = decoder.getAllKeyNames();
					Vector values = decoder.getAllValues();

					// keys, keyNames and values are read as parallel vectors sharing index i, with
					// the length taken from keys.
					int size = keys.size();

					for (int i = 0; i < size; i++) {
						System.out.print(keyNames.elementAt(i));
						System.out.print(" : ");
						System.out.println(values.elementAt(i));
					}

					// NAPA, JATO and JdPower lines appear only when the decoder reports that
					// source as decoded.
					if (decoder.isNapaDecoded()) {
						System.out.print("NAPA : ");
						System.out.println(decoder.getNapaCode());
					}

					if (decoder.isJatoDecoded()) {
						System.out.print("JATO : ");
						System.out.println(decoder.getJatoCode());
					}

					if (decoder.isJdPowerDecoded()) {
						System.out.print("JdPower : ");
						System.out.println(decoder.getJdPower());
					}
				} else {
					System.out.println(decoder.getLastError());
				}

				System.out.println();
			}
		}
	}

	/**
	 * Prints the fixed field listing or XML like testIt's dep mode, and adds the time of the
	 * decode call; it shares the decoder and decodeCount with testIt.
	 */
	public static void testItDepr(String vin, boolean show, boolean strict)
			throws Exception {
		// start and end bracket only decoder creation and decodeVIN, so the reported time excludes
		// printing but includes construction on the first call.
		long start = new Date().getTime();

		decodeCount++;

		if (decoder == null) {
			decoder = new VinPower();
			System.out.println("Version : " + decoder.getVersion());
		}

		boolean foundInLookup = decoder.decodeVIN(vin, strict);

		long end = new Date().getTime();

		if (show) {
			System.out.println();
			System.out.println();
			// Only asXml selects XML here; the CSV and XML_OF flags have no effect on this method.
			if (!asXml) {
				System.out.println("VIN : " + vin);
				if (foundInLookup) {

					String info;

					if ((info = decoder.getYear()) != null)
						System.out.println("year : " + info);

					if ((info = decoder.getMake()) != null)
						System.out.println("make : " + info);

					if ((info = decoder.getModel()) != null)
						System.out.println("model : " + info);

					if ((info = decoder.getNapaCode()) != null)
						System.out.println("napa : " + info);

					if ((info = decoder.getManufacture()) != null)
						System.out.println("manufacturer : " + info);

					if ((info = decoder.getBody()) != null)
						System.out.println("body : " + info);

					if ((info = decoder.getTrim()) != null)
						System.out.println("trim : " + info);

					if ((info = decoder.getEngine()) != null)
						System.out.println("engine : " + info);

					if ((info = decoder.getAssemblyPlant()) != null)
						System.out.println("assembly plant : " + info);

					if ((info = decoder.getProductionID()) != null)
						System.out.println("productionid : " + info);

					if ((info = decoder.getCheckDigit()) != null)
						System.out.println("checkdigit : " + info);

					if ((info = decoder.getCountry()) != null)
						System.out.println("country : " + info);

					if ((info = decoder.getVehType()) != null)
						System.out.println("type : " + info);

					if ((info = decoder.getTransmission()) != null)
						System.out.println("transmission : " + info);

					String nonStd[] = null;

					for (nonStd = decoder.queryFirstNonStd(); nonStd != null; nonStd = decoder
							.queryNextNonStd())
						System.out.println(nonStd[0] + " : " + nonStd[1]);

					System.out.println("Decode time : " + (end - start) + " ms");
				} else {
					System.out.println(decoder.getLastError());
				}

				System.out.println();

			} else {
				System.out.println(decoder.getAsXML());
			}
		}
	}

	/**
	 * Shows the result and decodes in strict mode.
	 */
	public static void testIt(String vin) throws Exception {
		testIt(vin, true, true);
	}

	/**
	 * Times one warm-up decode, which may include creating the decoder, then count passes over 45
	 * fixed VINs, some shorter than 17 characters. The average is integer milliseconds: count 100
	 * gives 4500 decodes, and 9000 ms elapsed prints 2.
	 */
	public static void doTest(int count) throws Exception {
		long start = new Date().getTime();
		TestVindecoder.testIt("1D7HA18N32S709816");
		long firstDone = new Date().getTime();

		// Reset after the warm-up so "VINs" reports only loop decodes, 45 per pass.
		decodeCount = 0;

		for (int i = 0; i < count; i++) {
			TestVindecoder.testIt("1D7HA18N32S709816", freshDecode, false);
			TestVindecoder.testIt("1FDLE40G1THB26615", freshDecode, false);
			TestVindecoder.testIt("2B78P21Y9BK176383", freshDecode, false);
			TestVindecoder.testIt("JTHBN30F020074066", freshDecode, false);
			TestVindecoder.testIt("5GRGN23U93H102346", freshDecode, false);
			TestVindecoder.testIt("1GBJ6H1C0W", freshDecode, false);
			TestVindecoder.testIt("1GBL7D1B0J", freshDecode, false);
			TestVindecoder.testIt("3FEHF35F0V", freshDecode, false);
			TestVindecoder.testIt("3FEHF38F0V", freshDecode, false);
			TestVindecoder.testIt("2GCEK19T01", freshDecode, false);
			TestVindecoder.testIt("1GTHK23G81F12490", freshDecode, false);
			TestVindecoder.testIt("2GCEK19T7Y1159360", freshDecode, false);
			// The only strict decode in the list; the same VIN follows non-strict so both outcomes
			// appear.
			TestVindecoder.testIt("2GCEK19T8Y1159360", freshDecode, true);
			TestVindecoder.testIt("2GCEK19T8Y1159360", freshDecode, false);
			TestVindecoder.testIt("JT2AT86F6M0072146", freshDecode, false);
			TestVindecoder.testIt("1HGCB7646MA211103", freshDecode, false);
			TestVindecoder.testIt("1G3WH54T1ND370118", freshDecode, false);
			TestVindecoder.testIt("1HGCB7646MA211103", freshDecode, false);
			TestVindecoder.testIt("1HGCB7657PA085699", freshDecode, false);
			TestVindecoder.testIt("1HGCB7150PA019342", freshDecode, false);
			TestVindecoder.testIt("1HGED364XKA057780", freshDecode, false);
			TestVindecoder.testIt("1G1LT53T4PY240969", freshDecode, false);
			TestVindecoder.testIt("1HGEG8551PL015783", freshDecode, false);
			TestVindecoder.testIt("1HGCB7558PA091769", freshDecode, false);
			TestVindecoder.testIt("JN1HJ01P7LT452612", freshDecode, false);
			TestVindecoder.testIt("JT2AT86F6M0072146", freshDecode, false);
			TestVindecoder.testIt("1FAPP14J0MW145700", freshDecode, false);
			TestVindecoder.testIt("JT2AT86F1L0013858", freshDecode, false);
			TestVindecoder.testIt("1J4GZ58S4PC533222", freshDecode, false);
			TestVindecoder.testIt("1FASP14J0TW120708", freshDecode, false);
			TestVindecoder.testIt("1ZVCT22BXP5100308", freshDecode, false);
			TestVindecoder.testIt("1FALP52U8TA222120", freshDecode, false);
			TestVindecoder.testIt("1B3XG4435MG104309", freshDecode, false);
			TestVindecoder.testIt("1GNDT13W3R2112041", freshDecode, false);
			TestVindecoder.testIt("1FALP653XTK199149", freshDecode, false);
			TestVindecoder.testIt("1FALP52U3TA194792", freshDecode, false);
			TestVindecoder.testIt("1FASP15J6SW115803", freshDecode, false);
			TestVindecoder.testIt("1G1LT5118JE636364", freshDecode, false);
			TestVindecoder.testIt("1G4NV54NXPC306475", freshDecode, false);
			TestVindecoder.testIt("1B3BD36K1HC297783", freshDecode, false);
			TestVindecoder.testIt("1G3WH54T1ND370118", freshDecode, false);
			TestVindecoder.testIt("1G1JC5449R7331632", freshDecode, false);
			TestVindecoder.testIt("1MEPM6045MH633253", freshDecode, false);
			TestVindecoder.testIt("1B3BS44E9HN522965", freshDecode, false);
			TestVindecoder.testIt("1Y1SK5264SZ018285", freshDecode, false);
		}// END OF COUNT LOOP

		long end = new Date().getTime();
		System.out.println();
		System.out.println();

		System.out.println("Dt: First VIN: " + (firstDone - start));
		System.out.println("Dt: VINs     : " + (end - firstDone));
		System.out.println("VINs         : " + decodeCount);
		System.out.println("Dt: VIN      : "
				+ ((end - firstDone) / decodeCount));
	}

	/**
	 * Arguments are read in order and later ones override earlier ones; anything that matches no
	 * branch, including a flag whose guard fails, falls to the last else and is queued as a VIN.
	 */
	public static void main(String[] args) throws Exception {
		String fileName = null;
		boolean loop = false;
		int count = 1;

		Vector vecVINs = new Vector();

		for (int i = 0; i < args.length; i++) {
			// Sets asXmlOf as well, but testIt tests asXml first, so plain XML is printed.
			if (args[i].equals("--asXML")) {
				asXml = true;
				asXmlOf = true;
				asCsv = false;
				depTest = false;
			} else if (args[i].equals("--asXML_OF")) {
				asXml = false;
				asXmlOf = true;
				asCsv = false;
				depTest = false;
			} else if (args[i].equals("--asCSV")) {
				asXml = false;
				asXmlOf = false;
				asCsv = true;
				depTest = false;
			} else if (args[i].equals("--splitTrim")) {
				splitTrim = true;
			} else if (args[i].equals("--splitJato")) {
				splitJato = true;
			} else if (args[i].equals("--depTest") && !asXml && !asXmlOf
					&& !asCsv && !testMode) {
				// Accepted only if no format flag or test flag came earlier; a later --asXML,
				// --asXML_OF or --asCSV clears it again.
				depTest = true;
			} else if (args[i].equals("--loop")) {
				loop = true;
			} else if (args[i].equals("--test") && !depTest) {
				// count chooses the branch in the run loop: 1 shows one test pass, 100 runs silent
				// passes.
				testMode = true;
				count = 1;
			} else if (args[i].equals("--test*") && !depTest) {
				testMode = true;
				count = 100;
			} else if ((args[i].equals("--file")) && !depTest && !testMode) {
				// With no following argument the flag is ignored; otherwise the next argument is
				// consumed as the path.
				if ((i + 1) < args.length) {
					fileName = args[++i];
				}
			} else if (args[i].equals("--key")) {
				// Only characters found in keyAlphabet are kept, in the given order, so "t3%"
				// becomes "t3"; with no following argument keyChars is unchanged.
				String kept = "";
				if ((i + 1) < args.length) {
					keyChars = args[++i];

					for (int x = 0; x < keyChars.length(); x++)
						if (keyAlphabet.indexOf(keyChars.charAt(x)) >= 0)
							kept += keyChars.charAt(x);

					keyChars = kept;
				}

			} else {
				vecVINs.add(args[i]);
			}
		}

		// Runs once, or forever with --loop; each pass repeats the same source of VINs.
		do {
			// A file takes priority over test mode and argument VINs; each line is trimmed and
			// decoded non-strict with output shown, and read errors are printed without stopping
			// the loop.
			if (fileName != null) {
				try {
					BufferedReader reader = new BufferedReader(new FileReader(
							fileName));
					String line = null;

					while ((line = reader.readLine()) != null) {
						testIt(line.trim(), true, false);
					}

					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (testMode && count == 1) {
				freshDecode = true;
				doTest(count);
			} else if (!testMode) {
				// VINs from the argument list are decoded strictly in the order given.
				Enumeration enumVIN = vecVINs.elements();

				while (enumVIN.hasMoreElements()) {
					testIt((String) enumVIN.nextElement());
				}
			} else {
				freshDecode = false;
				doTest(count);
			}
		} while (loop);
	}
}
