/*
 * Runs Program.main end to end against a temporary folder: each test builds files with file(),
 * calls main through run() to capture standard output, then checks the folder listing and reads
 * archives back with entries(). The expected results show each direct subfolder packed into a
 * sibling .cbz with nested paths kept, loose files left alone, and one failed archive reported
 * without stopping the rest.
 */
package com.renlevo.dir2cbz;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgramTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String path, String content) throws IOException {
		File file = new File(tmp.getRoot(), path);
		FileUtils.writeStringToFile(file, content, "UTF-8");
		return file;
	}

	private String run(String path) {
		PrintStream systemOut = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush makes printed text reach the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			Program.main(new String[] { path });
		} finally {
			// Restoring in finally keeps a throwing main from leaving System.out redirected for
			// later tests.
			System.setOut(systemOut);
		}
		return out.toString();
	}

	private String entries(String path) throws IOException {
		// The TreeMap sorts entries by name, so the string compared is stable, e.g.
		// "{extra/p2.jpg=two, p1.jpg=one}".
		Map<String, String> result = new TreeMap<String, String>();
		ZipFile zip = new ZipFile(new File(tmp.getRoot(), path));
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			ZipEntry entry = e.nextElement();
			result.put(entry.getName(), IOUtils.toString(zip.getInputStream(entry), "UTF-8"));
		}
		zip.close();
		return result.toString();
	}

	@Test
	public void packsEachDirectSubfolder() throws IOException {
		file("vol1/p1.jpg", "one");
		file("vol1/extra/p2.jpg", "two");
		// The empty folder yields no entry in vol1.cbz, as the expected map shows.
		new File(tmp.getRoot(), "vol1/empty").mkdir();
		file("vol2/p3.jpg", "three");
		file("loose.jpg", "loose");

		run(tmp.getRoot().getPath());

		String[] names = tmp.getRoot().list();
		Arrays.sort(names);
		assertEquals("[loose.jpg, vol1, vol1.cbz, vol2, vol2.cbz]", Arrays.toString(names));
		// Nested folders go into their parent's archive rather than getting their own.
		assertFalse(new File(tmp.getRoot(), "vol1/extra.cbz").exists());
		assertEquals("{extra/p2.jpg=two, p1.jpg=one}", entries("vol1.cbz"));
		assertEquals("{p3.jpg=three}", entries("vol2.cbz"));
	}

	@Test
	public void refusesPathThatIsNotADirectory() throws IOException {
		String path = file("loose.jpg", "loose").getPath();

		assertTrue(run(path).contains("Given path '" + path + "' is not a directory!"));
		// No archive is written beside the refused file.
		assertEquals("[loose.jpg]", Arrays.toString(tmp.getRoot().list()));
	}

	@Test
	public void reportsUnwritableArchiveAndPacksTheRest() throws IOException {
		file("vol1/p1.jpg", "one");
		file("vol2/p2.jpg", "two");
		// A directory named vol1.cbz blocks writing that archive.
		tmp.newFolder("vol1.cbz");

		assertTrue(run(tmp.getRoot().getPath()).contains("Unexpected error while creating zip: "));
		assertEquals("{p2.jpg=two}", entries("vol2.cbz"));
	}
}
