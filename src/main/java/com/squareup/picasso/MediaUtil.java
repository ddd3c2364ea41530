package com.squareup.picasso;

import java.io.File;

/**
 * Empties a Picasso memory cache, and recursively deletes a file or directory tree, removing each
 * directory's children before the directory itself.
 */
public class MediaUtil {
	public static void clearCache(Picasso picasso) {
		picasso.cache.clear();
	}

	public static void deleteCacheDirectory(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()) {
	        for (File child : fileOrDirectory.listFiles()) {
	            deleteCacheDirectory(child);
		    }
	    }

	    fileOrDirectory.delete();
	}
}
