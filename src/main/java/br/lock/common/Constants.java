package br.lock.common;

public final class Constants {
    private Constants() {
    }

    public static final String appDirName = ".antil7ck";

    public static final String updatesJsonUrl = "https://updates.example/releases/master/updates.json";
    public static final String baseRawUrl = "https://updates.example/releases/master/";

    public static final String mainJarPath = "launcher/launcher.jar";
    public static final String javaDirPath = "java";

    public static final String javaWin64 = "https://cdn.azul.com/zulu/bin/zulu8.90.0.19-ca-fx-jdk8.0.472-win_x64.zip";
    public static final String javaMacIntel = "https://cdn.azul.com/zulu/bin/zulu8.90.0.19-ca-fx-jdk8.0.472-macosx_x64.zip";
    public static final String javaMacArm = "https://cdn.azul.com/zulu/bin/zulu8.90.0.19-ca-fx-jdk8.0.472-macosx_aarch64.zip";
    public static final String javaLinux64 = "https://cdn.azul.com/zulu/bin/zulu8.90.0.19-ca-fx-jdk8.0.472-linux_x64.tar.gz";
    public static final String javaLinuxArm = "https://cdn.azul.com/zulu/bin/zulu8.90.0.19-ca-fx-jdk8.0.472-linux_aarch64.tar.gz";

    public static String getJavaUrlForPlatform(String platformKey) {
        if (platformKey.equals("win64")) return javaWin64;
        if (platformKey.equals("macIntel")) return javaMacIntel;
        if (platformKey.equals("macArm")) return javaMacArm;
        if (platformKey.equals("linux64")) return javaLinux64;
        if (platformKey.equals("linuxArm")) return javaLinuxArm;
        return null;
    }
}
