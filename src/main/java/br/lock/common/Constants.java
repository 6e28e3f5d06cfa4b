/*
 * Holds fixed names and download locations: the app directory name, the manifest and raw-file base
 * URLs, the relative paths of the game jar and the runtime folder, and one JDK 8 archive URL per
 * supported platform. Both base URLs are read from system properties once, when the class
 * initializes, so an override has to be given at JVM start.
 */
package br.lock.common;

public final class Constants {
    private Constants() {
    }

    public static final String appDirName = ".antil7ck";

    // -Dlauncher.updatesBaseUrl and -Dlauncher.javaBaseUrl point the launcher at other servers
    private static final String updatesBaseUrl = System.getProperty("launcher.updatesBaseUrl", "https://updates.example/releases/master/");
    public static final String updatesJsonUrl = updatesBaseUrl + "updates.json";
    /**
     * Updater appends each manifest path directly to this, so the base needs a trailing slash, as
     * the default has.
     */
    public static final String baseRawUrl = updatesBaseUrl;

    public static final String mainJarPath = "launcher/launcher.jar";
    public static final String javaDirPath = "java";

    private static final String javaBaseUrl = System.getProperty("launcher.javaBaseUrl", "https://cdn.azul.com/zulu/bin/");
    /**
     * The Windows and macOS archives are .zip while the Linux ones are .tar.gz.
     */
    public static final String javaWin64 = javaBaseUrl + "zulu8.90.0.19-ca-fx-jdk8.0.472-win_x64.zip";
    public static final String javaMacIntel = javaBaseUrl + "zulu8.90.0.19-ca-fx-jdk8.0.472-macosx_x64.zip";
    public static final String javaMacArm = javaBaseUrl + "zulu8.90.0.19-ca-fx-jdk8.0.472-macosx_aarch64.zip";
    public static final String javaLinux64 = javaBaseUrl + "zulu8.90.0.19-ca-fx-jdk8.0.472-linux_x64.tar.gz";
    public static final String javaLinuxArm = javaBaseUrl + "zulu8.90.0.19-ca-fx-jdk8.0.472-linux_aarch64.tar.gz";

    /**
     * Matches the key exactly and case-sensitively; for example "macArm" gives the aarch64 macOS
     * zip, any other key returns null, and a null key throws NullPointerException.
     */
    public static String getJavaUrlForPlatform(String platformKey) {
        if (platformKey.equals("win64")) return javaWin64;
        if (platformKey.equals("macIntel")) return javaMacIntel;
        if (platformKey.equals("macArm")) return javaMacArm;
        if (platformKey.equals("linux64")) return javaLinux64;
        if (platformKey.equals("linuxArm")) return javaLinuxArm;
        return null;
    }
}
