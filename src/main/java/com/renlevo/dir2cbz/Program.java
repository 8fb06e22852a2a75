/*
 * Packs each immediate subdirectory of a start directory (the first argument, or the working
 * directory) into a sibling .cbz zip archive. main checks the path, zipDemDirs walks the top-level
 * directories, zipDir writes one archive per directory, and getAllFiles supplies every regular
 * file beneath it recursively. An I/O error while writing one archive is printed and does not stop
 * the remaining directories.
 */
package com.renlevo.dir2cbz;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class Program {
	/**
	 * Accepts only directories, so loose files sitting directly in the base directory are not
	 * archived.
	 */
	private static FileFilter DIR_FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	public static void main(String[] args) {
		String startPath = (args.length > 0) ? args[0] : ".";
		File baseDir = new File(startPath);

		if (!baseDir.isDirectory()) {
			log(String.format("Given path '%s' is not a directory!", startPath));
			return;
		}

		log("StartPath = " + baseDir.getAbsolutePath());

		zipDemDirs(baseDir);
	}

	private static void zipDemDirs(File baseDir) {
		for (File dir : baseDir.listFiles(DIR_FILTER)) {
			zipDir(dir);
		}
	}

	private static void zipDir(File dir) {
		// For example, /comics/Vol1 yields /comics/Vol1.cbz, beside the directory rather than
		// inside it.
		String cbzFilePath = String.format("%s.cbz", dir.getAbsolutePath().trim());
		ZipOutputStream cbzOutStream = null;

		try {
			cbzOutStream = new ZipOutputStream(new FileOutputStream(cbzFilePath));

			for (File file : getAllFiles(dir)) {
				// entry name is the file's path relative to the zipped directory
				String zipName = file.getAbsolutePath().substring(dir.getAbsolutePath().length() + 1);
				ZipEntry zipEntry = new ZipEntry(zipName);

				cbzOutStream.putNextEntry(zipEntry);
				FileInputStream fileIn = new FileInputStream(file);
				try {
					IOUtils.copyLarge(fileIn, cbzOutStream);
					cbzOutStream.closeEntry();
				} finally {
					IOUtils.closeQuietly(fileIn);
				}
			}

			// finish writes the zip's central directory, which readers need.
			cbzOutStream.finish();

			log("Created CBZ: " + cbzFilePath);
		} catch (IOException ex) {
			log("Unexpected error while creating zip: " + ex.getMessage());
		} finally {
			IOUtils.closeQuietly(cbzOutStream);
		}
	}

	private static List<File> getAllFiles(File dir) {
		List<File> result = new ArrayList<File>();

		for (File child : dir.listFiles()) {
			if (child.isFile()) {
				result.add(child);
			} else if (child.isDirectory()) {
				// Recursion flattens nested folders into one list, keeping their paths for entry
				// names.
				result.addAll(getAllFiles(child));
			}
		}

		return result;
	}

	private static void log(String message) {
		System.out.println(message);
	}
}
