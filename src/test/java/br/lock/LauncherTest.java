/*
 * Tests the launcher end to end against a local HTTP server on the port of the configured base
 * URL. The server answers from a shared map keyed by request path and records every path it is
 * asked for. Before all tests, a fake Java runtime is packed as tar.gz and served at the
 * platform's Java URL; it is a shell script that writes its folder and arguments into started.txt.
 * Each test starts from an empty base folder, publishes a manifest with serve, then opens the
 * launcher and waits for it to close or show an error.
 */
package br.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.lock.common.Constants;
import br.lock.core.manager.JavaManager;
import br.lock.utils.platform.Platform;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Window;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs the launcher against an in-process server at the address that the pom's settings give it
class LauncherTest {

    /**
     * The folder the launcher installs into; it is removed before each test, so every test starts
     * with neither Java nor game files.
     */
    private static final Path basePath = Paths.get(System.getProperty("user.home"), ".antil7ck");
    /**
     * The space and non-ASCII letter exercise URL encoding; the handler's getPath() decodes the
     * request, so the decoded name is the key this file is served under.
     */
    private static final String mapPath = "mapas/Vila São João.dat";
    private static final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Written from the server's thread, hence the synchronized block in the handler.
     */
    private static final List<String> requests = new ArrayList<>();
    private static String javaArchivePath;

    @BeforeAll
    static void startServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Constants.baseRawUrl).getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(path);
            }
            byte[] body = served.get(path);
            // Unknown paths get 404 with length -1, meaning no body; known paths get 200 with
            // their exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        // The java stand-in notes where and how it was started
        Path archiveDir = Files.createTempDirectory("jdk");
        // Placed under jdk/bin so the bin/java search finds it inside the archive's top folder.
        Path javaExe = Files.createDirectories(archiveDir.resolve("jdk/bin")).resolve("java");
        Files.write(javaExe, "#!/bin/sh\necho \"$PWD $*\" > started.txt\n".getBytes(StandardCharsets.UTF_8));
        javaExe.toFile().setExecutable(true);
        Path archive = archiveDir.resolve("jdk.tar.gz");
        // Packed with the system tar so the script keeps its run bit.
        new ProcessBuilder("tar", "-czf", archive.toString(), "-C", archiveDir.toString(), "jdk").start().waitFor();
        // Only the path part is kept because the handler looks files up by request path.
        javaArchivePath = URI.create(Constants.getJavaUrlForPlatform(Platform.getPlatformKey())).getPath();
        served.put(javaArchivePath, Files.readAllBytes(archive));
    }

    @BeforeEach
    void clean() throws Exception {
        // rm -rf removes the whole non-empty tree in one call, which Files.delete cannot do.
        new ProcessBuilder("rm", "-rf", basePath.toString()).start().waitFor();
        requests.clear();
    }

    @Test
    void installsJavaUpdatesFilesStartsGameAndClosesThenFetchesOnlyChangedFiles() throws Exception {
        // Arguments come in path and content pairs.
        serve("./launcher/launcher.jar", "jogo", mapPath, "mapa");

        Launcher launcher = runUntilClosed();
        List<Component> parts = Arrays.asList(launcher.getContentPane().getComponents());
        assertTrue(launcher.isUndecorated() && parts.stream().anyMatch(c -> c instanceof JProgressBar));
        assertTrue(parts.stream().anyMatch(c -> c instanceof JLabel && ((JLabel) c).getText().equals(launcher.getTitle())));
        assertTrue(requests.contains(javaArchivePath));
        assertEquals("jogo", read("launcher/launcher.jar"));
        assertEquals("mapa", read(mapPath));
        // The fake java wrote its working folder and arguments, so this shows the game jar was
        // started with -jar from the base folder.
        assertEquals(basePath + " -jar " + basePath.resolve("launcher/launcher.jar"), read("started.txt"));

        // Java is present and the game matches: only the changed map is fetched again
        requests.clear();
        Files.delete(basePath.resolve("started.txt"));
        // New content makes the local map's hash differ from the manifest, while launcher.jar
        // still matches.
        Files.write(basePath.resolve(mapPath), "antigo".getBytes(StandardCharsets.UTF_8));
        runUntilClosed();
        // Exactly the manifest and the changed map are requested, in that order; the Java archive
        // and the unchanged jar are not fetched again.
        assertEquals(Arrays.asList("/updates.json", "/" + mapPath), requests);
        assertEquals("mapa", read(mapPath));
        assertTrue(Files.exists(basePath.resolve("started.txt")));
    }

    @Test
    void pathLeavingBaseFolderOrFileNotMatchingItsHashEndsInErrorDialog() throws Exception {
        // A manifest path with .. would land beside the base folder, so it must be refused before
        // anything is written there.
        serve("./../fora.txt", "fora");
        assertEquals("Falha: Invalid file path: ./../fora.txt", errorShown());
        assertFalse(Files.exists(basePath.resolveSibling("fora.txt")));

        serve("./launcher/launcher.jar", "jogo");
        // The manifest still carries the hash of "jogo" but the server now sends other bytes, so
        // the download fails its hash check.
        served.put("/launcher/launcher.jar", "alterado".getBytes(StandardCharsets.UTF_8));
        assertEquals("Falha: Arquivo corrompido: ./launcher/launcher.jar", errorShown());
        assertFalse(Files.exists(basePath.resolve("started.txt")));
    }

    @Test
    void javaArchiveFollowsThePlatformAndAZipInstallIsMadeRunnable() throws Exception {
        // The real values are restored in finally so later tests see the real platform.
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        try {
            assertEquals("win64", platformKey("Windows 11", "amd64"));
            assertEquals("macArm", platformKey("Mac OS X", "aarch64"));
            assertEquals("linux64", platformKey("Linux", "amd64"));
            assertEquals("linuxArm", platformKey("Linux", "arm64"));
            Path javaDir = Files.createTempDirectory("java");
            // SunOS has no Java URL, so getPlatformKey returns the os.name itself and
            // ensureInstalled throws before any download, naming it in the message.
            platformKey("SunOS", "sparcv9");
            assertEquals("Plataforma não suportada pelo Java embutido: SunOS",
                    assertThrows(Exception.class, () -> JavaManager.ensureInstalled(javaDir, () -> { })).getMessage());

            assertEquals("macIntel", platformKey("Mac OS X", "x86_64"));
            // A zip entry carries no run bit, so only the final setExecutable can make the file
            // runnable.
            Path zip = Files.createTempFile("jdk", ".zip");
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("jdk/bin/java"));
            }
            served.put(URI.create(Constants.javaMacIntel).getPath(), Files.readAllBytes(zip));
            JavaManager.ensureInstalled(javaDir, () -> { });
            assertTrue(Files.isExecutable(javaDir.resolve("jdk/bin/java")));
            // Only the unpacked jdk folder is left, which shows the archive was deleted.
            assertEquals(1, javaDir.toFile().list().length);
        } finally {
            System.setProperty("os.name", osName);
            System.setProperty("os.arch", osArch);
        }
    }

    /**
     * Each content is served at its path with a leading ./ removed. The manifest lists the path as
     * given, with the SHA-256 of the content as 64 lowercase hex digits; %064x restores the
     * leading zeros that BigInteger drops.
     */
    private static void serve(String... pathsAndContents) throws Exception {
        StringBuilder manifest = new StringBuilder("[");
        for (int i = 0; i < pathsAndContents.length; i += 2) {
            byte[] content = pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
            served.put("/" + pathsAndContents[i].replaceFirst("^\\./", ""), content);
            String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(content)));
            manifest.append(i == 0 ? "" : ",").append("{\"path\": \"" + pathsAndContents[i] + "\", \"hash\": \"" + hash + "\"}");
        }
        served.put("/updates.json", manifest.append("]").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Launcher open() throws Exception {
        // A one-element array lets the lambda on the event thread hand the frame back.
        Launcher[] launcher = new Launcher[1];
        SwingUtilities.invokeAndWait(() -> launcher[0] = new Launcher());
        return launcher[0];
    }

    private static Object errorShown() throws Exception {
        Launcher launcher = open();
        // The first visible window owned by this launcher is taken as the error dialog; its first
        // content component is the JOptionPane whose message is returned.
        JDialog dialog = await(() -> Arrays.stream(Window.getWindows()).filter(w -> w.getOwner() == launcher && w.isShowing())
                .map(w -> (JDialog) w).findFirst().orElse(null));
        Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
        dialog.dispose();
        launcher.dispose();
        return message;
    }

    private static Launcher runUntilClosed() throws Exception {
        Launcher launcher = open();
        // Returns once the frame is no longer displayable, meaning it has been disposed.
        await(() -> launcher.isDisplayable() ? null : launcher);
        return launcher;
    }

    private static String platformKey(String osName, String osArch) {
        System.setProperty("os.name", osName);
        System.setProperty("os.arch", osArch);
        return Platform.getPlatformKey();
    }

    /**
     * Polls every 100 ms up to 300 times, about 30 seconds, and returns the first non-null value.
     */
    private static <T> T await(Supplier<T> found) throws Exception {
        for (int i = 0; i < 300; i++) {
            T value = found.get();
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    private static String read(String path) throws Exception {
        // trim drops the newline that echo appends.
        return new String(Files.readAllBytes(basePath.resolve(path)), StandardCharsets.UTF_8).trim();
    }
}
