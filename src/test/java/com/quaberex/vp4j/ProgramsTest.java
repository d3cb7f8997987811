/*
 * Runs the programs as child java processes and checks what they print. Each test builds a java
 * command line with the compiled classes, test classes and library jars on the class path, starts
 * it in a chosen working directory, reads its merged output until the stream closes and matches
 * text in it. The programs read their settings from the working folder, so tests that need other
 * settings first build a temporary folder. That folder holds a properties file and, when data is
 * wanted, a copy of the data source list rewritten to point back to stubs/. The class's own main
 * is also started as a child program, and the socket test keeps its child alive until the finally
 * block destroys it.
 */
package com.quaberex.vp4j;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The programs and the settings that stay for a whole JVM, each run in a child java process as the
 * README starts them: from stubs/, or from a folder of its own with its own vp4j.properties.
 */
class ProgramsTest {
	/**
	 * The test JVM's working directory, expected to be stubs/; target/ is then found as its
	 * sibling under the parent folder.
	 */
	static final File STUBS = new File("").getAbsoluteFile();
	static final String TARGET = STUBS.getParent() + "/target/";
	static final String CP = TARGET + "classes:" + TARGET + "lib/*:" + TARGET + "test-classes";
	static final String DECODER = "com.quaberex.vp4j.examples.TestVindecoder";

	/**
	 * Merging stderr into stdout means one stream carries all output, so reading only the input
	 * stream cannot stall a child that writes errors.
	 */
	static ProcessBuilder java(File dir, String... args) {
		List<String> cmd = new ArrayList<>(Arrays.asList("java", "-cp", CP));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
	}

	static String run(File dir, String... args) throws Exception {
		Process p = java(dir, args).start();
		// Reads to end of stream before waiting, so the child cannot block on a full output pipe;
		// this returns once the child closes its output.
		String out = new String(p.getInputStream().readAllBytes());
		// The timed wait returns false if the child is still running after 60 seconds, failing the
		// test; the process is not destroyed in that case.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out;
	}

	/** A working folder with the given settings and the sample data sources. */
	static File folder(Path dir, String settings, boolean withData) throws Exception {
		Files.createDirectories(dir);
		Files.writeString(dir.resolve("vp4j.properties"), settings);
		if (withData) {
			// Empty folder "0", which the cache test later finds filled with table files after the
			// first decode.
			Files.createDirectories(dir.resolve("0"));
			String odbc = Files.readString(STUBS.toPath().resolve("odbc.properties"));
			// Makes the quoted script paths absolute so they still resolve from the temporary
			// folder: FROM 'x.sql' becomes FROM '<stubs>/x.sql'.
			Files.writeString(dir.resolve("odbc.properties"), odbc.replace("FROM '", "FROM '" + STUBS + "/"));
		}
		return dir.toFile();
	}

	/** Prints the NAPA code, the MPG rating and the XML of a VIN, for the settings of the working folder. */
	public static void main(String[] args) throws Exception {
		// The constructor works from the settings in the current working folder, which is why this
		// main is only run as a child process.
		VinPower vp = new VinPower();
		vp.decodeVIN(args[0]);
		System.out.println(vp.getNapaCode() + "|" + vp.getMPG() + "|" + vp.getAsXML());
	}

	@Test
	void testVindecoderListsAVin() throws Exception {
		String out = run(STUBS, DECODER, "1HGCB7646MA211103", "1FDLE40G1THB26615", "JN1HJ01P7LT452612");
		assertTrue(out.contains("VIN : 1HGCB7646MA211103\nWMI ID.Code : Honda (USA)\nModel : Accord\n"), out);
		assertTrue(out.contains("Vehicle Type : Passenger Car\nJATO : DX/ACCORD\nJdPower : SDN/HON-ACC\n"), out);
		assertTrue(out.contains("Model : Econoline E-350 Cutaway\n"), out);
		assertTrue(out.contains("VIN : JN1HJ01P7LT452612\nThis vehicle is unavailable\n"), out);
	}

	@Test
	void testVindecoderWritesXml() throws Exception {
		String out = run(STUBS, DECODER, "--asXML", "1HGCB7646MA211103");
		assertTrue(out.contains("<DECODED Model_Year=\"1991\" Make=\"Honda\" Model=\"Accord\">"), out);
		out = run(STUBS, DECODER, "--asXML_OF", "1HGCB7646MA211103");
		assertTrue(out.contains("<VIN version=\"VP Basic 2026.11 001; VP Truck 2026.11 002\" value=\"1HGCB7646MA211103\" make=\"Honda\""), out);
	}

	@Test
	void testVindecoderWritesCsv() throws Exception {
		// The key characters pick the output columns. The two split options expand each two-valued
		// field into one row per value, so two values times two values give the four rows
		// expected. A nine-character VIN yields an error line instead.
		String out = run(STUBS, DECODER, "--asCSV", "--key", "a3t!", "--splitTrim", "--splitJato", "1HGCB7646MA211103", "1HGCB7646");
		assertEquals("1HGCB7646MA211103\tHonda\tACCORD\tLX\n1HGCB7646MA211103\tHonda\tDX\tLX\n"
				+ "1HGCB7646MA211103\tHonda\tACCORD\tDX\n1HGCB7646MA211103\tHonda\tDX\tDX\n"
				+ "1HGCB7646\t *** VIN to short to decode (It's necessary to specify at least 10 characters) *** \n", out);
		out = run(STUBS, DECODER, "--asCSV", "--key", "3t", "1HGCB7646MA211103");
		assertEquals("1HGCB7646MA211103\tDX/ACCORD\tDX; LX\n", out);
	}

	@Test
	void testVindecoderDepTestFileAndTest(@TempDir Path tmp) throws Exception {
		String out = run(STUBS, DECODER, "--depTest", "1HGCB7646MA211103");
		assertTrue(out.startsWith("Version : VP Basic 2026.11 001; VP Truck 2026.11 002\n"), out);
		assertTrue(out.contains("\nyear : 1991\nmake : Honda\nmodel : Accord\nmanufacturer : "), out);
		assertTrue(out.endsWith("\nWMI : Honda (USA)\nTransmission : 4-Speed Automatic\nManufacturer : Honda of America Mfg., Inc.\n"), out);
		Path vins = tmp.resolve("vins.txt");
		// The first VIN has surrounding spaces and a check digit that does not match, yet the
		// expected output lists it trimmed and decoded.
		Files.writeString(vins, " 1HGCB7645MA211103 \n1FDLE40G1THB26615\n");
		out = run(STUBS, DECODER, "--asCSV", "--key", "ed", "--file", vins.toString());
		assertEquals("1HGCB7645MA211103\tAccord\t1991\n1FDLE40G1THB26615\tEconoline E-350 Cutaway\t1996\n", out);
		out = run(STUBS, DECODER, "--test");
		assertTrue(out.contains("VIN : 1HGCB7646MA211103\nWMI ID.Code : Honda (USA)\n"), out);
		assertTrue(out.contains("VINs         : 45\n"), out);
	}

	@Test
	void socketServerAnswersEachCommand() throws Exception {
		// The server's port is not fixed here; the test learns it from the server's log line.
		Process p = java(STUBS, "com.quaberex.vp4j.servers.SocketServer", "0", "2").start();
		try {
			BufferedReader log = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			// Skips log lines until the one starting with Accepting; if the child exits first,
			// readLine gives null and the loop throws.
			while (!(line = log.readLine()).startsWith("Accepting"))
				;
			// The port is the last space-separated token of that line.
			int port = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
			String reply = ask(port, "GET /1HGCB7646MA211103 HTTP/1.0");
			assertTrue(reply.contains("<VIN number=\"1HGCB7646MA211103\"><DECODED Model_Year=\"1991\" Make=\"Honda\" Model=\"Accord\">"), reply);
			assertTrue(reply.endsWith("</DECODED></VIN>\n</VINPOWER>"), reply);
			reply = ask(port, "HEAD /1HGCB7646MA211103 HTTP/1.0");
			// Only GET is accepted; HEAD gets an empty VIN number with an error.
			assertTrue(reply.endsWith("<VIN number=\"\"><DECODED error=\"Invalid command\"/></VIN></VINPOWER>"), reply);
			reply = ask(port, "");
			assertTrue(reply.endsWith("<DECODED error=\"Invalid command\"/></VIN></VINPOWER>"), reply);
			// GET with no path reaches the decoder with an empty VIN, which is too short.
			reply = ask(port, "GET");
			assertTrue(reply.contains("<VIN number=\"\"><DECODED error=\"VIN to short to decode"), reply);
		} finally {
			// Runs even when an assertion fails, so the server does not outlive the test.
			p.destroy();
		}
	}

	static String ask(int port, String request) throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			// Each request ends with CRLF; readAllBytes returns only when the server closes the
			// socket, so each ask makes one connection per request.
			s.getOutputStream().write((request + "\r\n").getBytes());
			return new String(s.getInputStream().readAllBytes());
		}
	}

	@Test
	void napaCodeAndMpgRating(@TempDir Path tmp) throws Exception {
		// One database plus two optional data sources; the first names a jdbc:odbc URL that
		// resolves through the folder's odbc.properties.
		File dir = folder(tmp, "howManyDB=1\nhowManyOptData=2\nOptData0=1,NAPA,jdbc:odbc:VP-NAPA\nOptData1=2,MPG\n", true);
		// Runs this class's own main in the prepared folder.
		String out = run(dir, "com.quaberex.vp4j.ProgramsTest", "1HGCB7646MA211103");
		assertTrue(out.startsWith("N4-DX/NHA-ACC|22 City / 29 Hwy|<VIN version=\"VP Basic 2026.11 001\" value=\"1HGCB7646MA211103\""
				+ " make=\"Honda\" model=\"Accord\" year=\"1991\" napa=\"N4-DX/NHA-ACC\" assembly="), out);
		out = run(dir, DECODER, "1HGCB7646MA211103");
		assertTrue(out.contains("\nNAPA : N4-DX/NHA-ACC\n"), out);
		out = run(dir, DECODER, "--asCSV", "--key", "21", "1HGCB7646MA211103", "1HGCB7657PA085699");
		// The second VIN has no rating, so its middle column is empty between the two tabs.
		assertEquals("1HGCB7646MA211103\t22 City / 29 Hwy\tN4-DX/NHA-ACC\n1HGCB7657PA085699\t\tN4-EX/NHA-ACC\n", out);
	}

	@Test
	void cachesTablesInFilesAndReadsThemFromAJar(@TempDir Path tmp) throws Exception {
		String settings = "howManyDB=1\n";
		File first = folder(tmp.resolve("first"), settings, true);
		String out = run(first, DECODER, "--depTest", "1HGCB7646MA211103");
		assertTrue(out.contains("\nmodel : Accord\n"), out);
		File[] tables = new File(first, "0").listFiles();
		// The first decode leaves 13 table files in folder 0.
		assertEquals(13, tables.length, Arrays.toString(tables));
		// With the data source list gone, an identical second run shows the tables now come from
		// the cached files.
		new File(first, "odbc.properties").delete();
		assertEquals(out, run(first, DECODER, "--depTest", "1HGCB7646MA211103"));
		File jar = tmp.resolve("tables.jar").toFile();
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
			for (File table : tables) {
				// Each cached table is stored under vp4j/0/ with its file name unchanged.
				jos.putNextEntry(new JarEntry("vp4j/0/" + table.getName()));
				jos.write(Files.readAllBytes(table.toPath()));
			}
		}
		// This folder has no data sources and no table files, so the tables can only come from the
		// jar named by dbName.
		File second = folder(tmp.resolve("second"), settings + "dbName=" + jar + "\n", false);
		assertEquals(out, run(second, DECODER, "--depTest", "1HGCB7646MA211103"));
	}
}
