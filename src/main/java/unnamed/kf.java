/*
 * Writes a byte array to a file, and extracts a zip archive into a folder, creating parent folders
 * for each entry. The writer reports failure as false. The extractor lets IOException reach the
 * caller and leaves files already extracted in place.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Files.
 */
public class kf {

    // writes data to the file at path; true on success
    public static boolean a(byte[] data, String path) {
        try {
            // FileOutputStream replaces any existing file at path.
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            // Reached only after both write and close succeed; an IOException from either one ends
            // in false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    // unzips zip into dir, making folders as needed
    public static void b(File zip, String dir) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    // A folder entry only creates the folder; nothing is read from it.
                    file.mkdirs();
                    continue;
                }
                // Needed because an archive may list a file before its folder entry, or without
                // one.
                file.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the entry, which ends the copy.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
