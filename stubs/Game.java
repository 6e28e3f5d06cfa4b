// Stand-in for the game's own launcher/launcher.jar, which is not rebuilt here:
// says that it started, in which folder and by which command, then ends.
public class Game {
    public static void main(String[] args) {
        System.out.println("Jogo (stand-in) iniciado em " + System.getProperty("user.dir")
                + " por: " + System.getProperty("stub.java") + " -jar " + System.getProperty("sun.java.command"));
    }
}
