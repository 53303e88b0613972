/*
 * Stand-in for libpd's IoUtils, which is not served here: unpacks a zip resource.
 */
package org.puredata.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IoUtils {

	public static List<File> extractZipResource(InputStream in, File destination, boolean overwrite) throws IOException {
		List<File> files = new ArrayList<File>();
		ZipInputStream zip = new ZipInputStream(in);
		try {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destination, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				files.add(file);
				if (file.exists() && !overwrite) {
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					zip.transferTo(out);
				} finally {
					out.close();
				}
			}
		} finally {
			zip.close();
		}
		return files;
	}
}
