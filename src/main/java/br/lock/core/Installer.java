/*
 * Unpacks a zip archive into a directory, creating folders as needed and overwriting files that
 * already exist. Each entry path is normalized and checked against the destination before anything
 * is written for it.
 */
package br.lock.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Installer {

    public static void extractZip(Path zipPath, Path destDir) throws IOException {
        Files.createDirectories(destDir);
        Path normalizedDest = destDir.normalize();
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zis.getNextEntry()) != null) {
                // Example: an entry named "../x" resolves outside destDir, fails the startsWith
                // check, and stops extraction with an IOException; files already written stay in
                // place.
                Path target = destDir.resolve(entry.getName()).normalize();
                // Reject entries that would be written outside the destination directory
                if (!target.startsWith(normalizedDest)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    // Parents are created for file entries too, since an archive may list a file
                    // without listing its folders.
                    Files.createDirectories(target.getParent());
                    try (OutputStream out = Files.newOutputStream(target)) {
                        int len;
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry.
                        while ((len = zis.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
                zis.closeEntry();
            }
        }
    }
}
