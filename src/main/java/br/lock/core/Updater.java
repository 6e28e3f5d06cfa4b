/*
 * Brings the base directory in line with a remote manifest: for each listed file it keeps the
 * local copy when its SHA-256 matches and otherwise downloads it from baseRawUrl and checks the
 * hash again. Progress goes to the Callback as the share of entries processed, with a status
 * message per file. Any failure throws and stops the loop, leaving files handled earlier in place.
 */
package br.lock.core;

import br.lock.common.Constants;
import br.lock.utils.json.FileEntry;
import br.lock.utils.json.JsonParser;
import br.lock.utils.url.URLEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;

public class Updater {

    /**
     * Methods are called on the thread running performUpdate, so an implementation that touches
     * Swing has to post to the event thread itself, as Launcher's does.
     */
    public interface Callback {
        void onProgress(int percent);
        void onStatus(String message);
    }

    private final Path baseDir;
    private final Downloader downloader;
    private final Callback callback;

    public Updater(Path baseDir, Downloader downloader, Callback callback) {
        this.baseDir = baseDir;
        this.downloader = downloader;
        this.callback = callback;
    }

    public void performUpdate() throws Exception {
        Files.createDirectories(baseDir);
        // Computed once so every target can be compared against the same absolute, normalized
        // base.
        Path normalizedBase = baseDir.toAbsolutePath().normalize();
        callback.onStatus("Verificando arquivos...");

        List<FileEntry> files = JsonParser.fetchAndParse();
        int total = files.size();

        for (int i = 0; i < total; i++) {
            FileEntry entry = files.get(i);
            // Example: "./lib/a.jar" becomes "lib/a.jar"; the same relative form serves both as
            // the local path and as the URL suffix.
            String relative = entry.path.startsWith("./") ? entry.path.substring(2) : entry.path;
            Path target = baseDir.resolve(relative.replace("/", File.separator)).normalize();
            // Reject entries that would be written outside the base directory
            if (!target.toAbsolutePath().normalize().startsWith(normalizedBase)) {
                throw new IOException("Invalid file path: " + entry.path);
            }
            String name = target.getFileName().toString();

            Files.createDirectories(target.getParent());

            // Hashing runs only when a regular file is already there, thanks to short-circuiting.
            boolean valid = Files.exists(target) && Files.isRegularFile(target) && hashMatches(target, entry.hash);
            callback.onStatus((valid ? "OK" : "Baixando") + ": " + name);

            if (!valid) {
                String encodedUrl = URLEncoder.encodeURL(Constants.baseRawUrl + relative);
                downloader.download(encodedUrl, target, name);
                // A file that still fails the check after downloading aborts the whole update
                // rather than moving on.
                if (!hashMatches(target, entry.hash)) {
                    throw new IOException("Arquivo corrompido: " + entry.path);
                }
            }

            // Example: after the third of four entries this reports 75. With an empty manifest the
            // loop never runs and no progress is reported.
            callback.onProgress((int) (((i + 1) * 100.0) / total));
        }

        callback.onStatus("Pronto para iniciar!");
        Thread.sleep(1200);
    }

    /**
     * Reads the whole file through SHA-256 and compares the lowercase hex result ignoring case, so
     * manifest hashes in either case match; a null expected value returns false.
     */
    private boolean hashMatches(Path file, String expected) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking gives a value from 0 to 255, so each byte becomes exactly two hex digits;
            // for example -1 becomes "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equalsIgnoreCase(expected);
    }
}
