/*
 * Shows an undecorated progress window, then on a background thread makes sure a bundled Java
 * runtime is present, brings the game files up to date against a remote manifest, and starts the
 * game jar in a child process with that runtime. Every UI change made from the worker goes through
 * SwingUtilities.invokeLater so Swing components are only touched on the event thread. The bar is
 * split into stages: 5 to 10 for the Java check, 30 to 95 for file updates, and 100 just before
 * launch. Any exception in the sequence ends in showError, which keeps the window open with an
 * error dialog.
 */
package br.lock;

import br.lock.common.Constants;
import br.lock.core.Downloader;
import br.lock.core.Updater;
import br.lock.core.manager.JavaManager;
import br.lock.ui.UITheme;
import br.lock.utils.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class Launcher extends JFrame {

    private static final long serialVersionUID = 171L;

    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JLabel statusLabel = new JLabel("Inicializando...", SwingConstants.CENTER);
    private final JLabel speedLabel  = new JLabel("", SwingConstants.CENTER);

    /**
     * Resolved once at class load from the platform app-data directory; javaDir and mainJar are
     * built from it, and it is also the working directory of the launched game.
     */
    private static final Path basePath = Paths.get(Platform.getAppDataDir(), Constants.appDirName);
    private static final Path javaDir  = basePath.resolve(Constants.javaDirPath);

    private static final Path mainJar = basePath.resolve(Constants.mainJarPath);

    public Launcher() {
        setTitle("AntiL7ck Launcher");
        setSize(600, 400);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setUndecorated(true);

        UITheme.apply(this, progressBar, statusLabel, speedLabel);

        setLocationRelativeTo(null);
        setVisible(true);

        // The work runs on a separate thread so downloads and hashing do not block the event
        // thread, which main uses to run this constructor.
        new Thread(this::run).start();
    }

    private void run() {
        try {
            SwingUtilities.invokeLater(() -> {
                statusLabel.setText("Verificando Java 8...");
                progressBar.setValue(5);
            });

            // The callback wraps its label change in invokeLater so the update lands on the event
            // thread whichever thread calls it.
            JavaManager.ensureInstalled(javaDir, () ->
                    SwingUtilities.invokeLater(() -> {
                        statusLabel.setText("Instalando Java 8 embutido...");
                        progressBar.setValue(10);
                    })
            );

            SwingUtilities.invokeLater(() -> progressBar.setValue(30));

            Downloader downloader = new Downloader(statusLabel, speedLabel);
            Updater updater = new Updater(basePath, downloader, new Updater.Callback() {
                @Override
                public void onProgress(int percent) {
                    // Update progress occupies the 30%..95% range of the bar
                    int mappedPercent = 30 + (int)(percent * 0.65);
                    // The value is held in a final local so the lambda can capture it. Example: 50
                    // from the updater maps to 30 + (int) 32.5 = 62, and 100 maps to 95.
                    SwingUtilities.invokeLater(() -> progressBar.setValue(mappedPercent));
                }

                @Override
                public void onStatus(String message) {
                    SwingUtilities.invokeLater(() -> statusLabel.setText(message));
                }
            });

            updater.performUpdate();

            SwingUtilities.invokeLater(() -> {
                progressBar.setValue(100);
                statusLabel.setText("Iniciando jogo...");
            });
            // The short pauses leave the final status on screen before the game starts and before
            // the window goes away.
            Thread.sleep(500);

            launchGame();
            Thread.sleep(1000);

            SwingUtilities.invokeLater(this::dispose);

        } catch (Exception e) {
            e.printStackTrace();
            // getMessage can be null, in which case the dialog reads "Falha: null".
            showError(e.getMessage());
        }
    }

    /**
     * Checks that both the jar and the runtime exist before starting anything, throwing a plain
     * Exception that run turns into the error dialog.
     */
    private void launchGame() throws Exception {
        if (!Files.exists(mainJar)) {
            throw new Exception("launcher.jar não encontrado");
        }

        // A null result is treated as no runtime installed under javaDir.
        Path javaExe = Platform.findJavaExecutable(javaDir);
        if (javaExe == null) {
            throw new Exception("Java executável não encontrado");
        }

        ProcessBuilder pb = new ProcessBuilder(
            javaExe.toString(),
            "-jar",
            mainJar.toString()
        );
        // Relative paths used by the game resolve against the app directory, and inheritIO sends
        // its console output to this launcher's console.
        pb.directory(basePath.toFile());
        pb.inheritIO();
        // The process is not waited on; run continues straight to the pause and dispose.
        pb.start();
    }

    private void showError(String message) {
        SwingUtilities.invokeLater(() -> {
            statusLabel.setText("Erro crítico");
            progressBar.setValue(0);
            JOptionPane.showMessageDialog(this, "Falha: " + message, "Erro", JOptionPane.ERROR_MESSAGE);
        });
    }

    public static void main(String[] args) {
        // Builds the window on the event thread, as Swing requires.
        SwingUtilities.invokeLater(Launcher::new);
    }
}
