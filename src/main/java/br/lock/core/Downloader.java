/*
 * Streams one HTTP resource into a file while showing transfer speed and percentage on two Swing
 * labels. Label updates are posted with invokeLater, so download can be called from a worker
 * thread without touching Swing directly.
 */
package br.lock.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Downloader {
    private final JLabel statusLabel;
    private final JLabel speedLabel;
    private static final DecimalFormat DF = new DecimalFormat("#.#");

    public Downloader(JLabel statusLabel, JLabel speedLabel) {
        this.statusLabel = statusLabel;
        this.speedLabel  = speedLabel;
    }

    /**
     * Creates missing parent directories and overwrites any existing destination. An HTTP error
     * status makes getInputStream throw an IOException before the output file is opened.
     */
    public void download(String urlStr, Path destination, String displayName) throws IOException {
        Files.createDirectories(destination.getParent());
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(90000);
        conn.setRequestProperty("User-Agent", "AntiL7ck-Launcher/3.0");

        // This is -1 when the server sends no Content-Length, and then the percentage stays at 0
        // throughout.
        long totalSize = conn.getContentLengthLong();
        long downloaded = 0;
        long startTime = System.currentTimeMillis();

        try (InputStream in = conn.getInputStream();
             OutputStream out = Files.newOutputStream(destination)) {
            byte[] buffer = new byte[32768];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                downloaded += len;

                long elapsed = System.currentTimeMillis() - startTime;
                // Speed is the average since the start, not the recent rate. Example: 2,048 KB
                // after 2,000 ms is 1,024 KB/s, which crosses the threshold and shows as "1 MB/s".
                double speedKBps = (elapsed > 0) ? (downloaded / 1024.0) / (elapsed / 1000.0) : 0;

                String speedText = (speedKBps >= 1024)
                        ? DF.format(speedKBps / 1024) + " MB/s"
                        : DF.format(speedKBps) + " KB/s";

                // Example: 5,000,000 of 20,000,000 bytes gives 25.
                int percent = (totalSize > 0) ? (int)((downloaded * 100.0) / totalSize) : 0;

                // One UI update is queued per buffer read, each with the values captured in that
                // iteration.
                SwingUtilities.invokeLater(() -> {
                    speedLabel.setText("Velocidade: " + speedText);
                    statusLabel.setText(displayName + " — " + percent + "%");
                });
            }
        }

        // Runs only after both streams are closed, so the file is complete when "concluído"
        // appears.
        SwingUtilities.invokeLater(() -> {
            speedLabel.setText("");
            statusLabel.setText(displayName + " concluído");
        });
    }
}
