package br.lock.utils.platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

public class Platform {

    public static String getAppDataDir() {
        if (isOs("windows")) return System.getenv("APPDATA");
        if (isOs("mac")) return Paths.get(System.getProperty("user.home"), "Library", "Application Support").toString();
        return System.getProperty("user.home");
    }

    // The archives unpack into a top folder of their own, so bin/java is searched for anywhere under javaDir
    public static Path findJavaExecutable(Path javaDir) throws IOException {
        if (!Files.isDirectory(javaDir)) return null;
        String exeName = isOs("windows") ? "java.exe" : "java";
        try (Stream<Path> paths = Files.walk(javaDir)) {
            return paths.filter(p -> p.getFileName().toString().equals(exeName)
                            && p.getParent().getFileName().toString().equals("bin"))
                    .findFirst().orElse(null);
        }
    }

    // The key that Constants.getJavaUrlForPlatform takes; other systems get their os.name, which has no URL
    public static String getPlatformKey() {
        String arch = System.getProperty("os.arch");
        boolean arm = arch.equals("aarch64") || arch.equals("arm64");
        if (isOs("windows")) return "win64";
        if (isOs("mac")) return arm ? "macArm" : "macIntel";
        if (isOs("linux")) return arm ? "linuxArm" : "linux64";
        return System.getProperty("os.name");
    }

    private static boolean isOs(String prefix) {
        return System.getProperty("os.name").toLowerCase().startsWith(prefix);
    }
}
