package net.zalsatia.smarttimetable2.io;

import java.io.File;

/**
 * Provides directory functions and operations.
 */
public class Directory {

	/**
	 * Creates a new directory at the specified path.
	 */
	public static void createDirectory(String path, boolean recursive) {
		File file = new File(path, "");
		if (recursive) {
			file.mkdirs();
		}
		else {
			file.mkdir();
		}
	}
	
	/**
	 * Moves a directory to a new location. You can also specify a new name for the directory.
	 */
	public static void move(String sourceDirName, String destDirName) {
		File sourceFile = new File(sourceDirName, "");
		File destFile = new File(destDirName, "");
		sourceFile.renameTo(destFile);
	}
	
	/**
	 * Deletes a directory and the files in it from a specified path, optionally recursively.
	 */
	public static void delete(String path, boolean recursive) {
		File file = new File(path, "");
		// listFiles returns null when the path is not a directory or cannot be read, so only the
		// path itself is then deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File entry : files) {
				if (recursive && entry.isDirectory()) {
					delete(entry.getPath(), true);
				}
				// Runs after the recursive call so the subdirectory is already empty; File.delete
				// does not remove a non-empty directory.
				entry.delete();
			}
		}
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Determines whether the given path refers to an existing directory on disk.
	 */
	public static boolean exists(String path) {
		File file = new File(path);
		return file.exists() && file.isDirectory();
	}
	
}
