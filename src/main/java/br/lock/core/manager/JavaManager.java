/*
 * Installs a platform-specific Java runtime into a given folder when none is found there. It first
 * searches for an existing bin/java. If there is none, it picks a download URL by platform key,
 * downloads the archive, unpacks it as zip or tar.gz, deletes the archive and searches again.
 */
package br.lock.core.manager;

import br.lock.common.Constants;
import br.lock.core.Installer;
import br.lock.utils.platform.Platform;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class JavaManager {

    public static void ensureInstalled(Path javaDir, Runnable onInstall) throws Exception {
        // A runtime found anywhere under javaDir ends the call here, so onInstall runs only when a
        // download is about to start.
        if (Platform.findJavaExecutable(javaDir) != null) {
            return;
        }
        onInstall.run();

        String platformKey = Platform.getPlatformKey();
        String url = Constants.getJavaUrlForPlatform(platformKey);
        if (url == null) {
            throw new Exception("Plataforma não suportada pelo Java embutido: " + platformKey);
        }

        Files.createDirectories(javaDir);
        // The archive is saved under the URL's last path segment; for example, a URL ending in
        // /jdk.tar.gz gives javaDir/jdk.tar.gz.
        Path archive = javaDir.resolve(url.substring(url.lastIndexOf('/') + 1));
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, archive, StandardCopyOption.REPLACE_EXISTING);
        }
        if (url.endsWith(".zip")) {
            Installer.extractZip(archive, javaDir);
        } else {
            // The system's tar keeps the links and run bits of the .tar.gz archives
            new ProcessBuilder("tar", "-xzf", archive.toString(), "-C", javaDir.toString())
                    .inheritIO().start().waitFor();
        }
        // Deleting the archive leaves only the unpacked content in javaDir.
        Files.delete(archive);

        // Searched again because the archive's top folder name is not known beforehand.
        Path javaExe = Platform.findJavaExecutable(javaDir);
        if (javaExe == null) {
            throw new Exception("Java 8 não encontrado após a instalação");
        }
        // A zip keeps no run bit
        javaExe.toFile().setExecutable(true);
    }
}
