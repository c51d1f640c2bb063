import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*	Starts the game: one Game canvas, full screen, with its frame thread*/
public final class GameMIDlet extends MIDlet {
    static int frameDelay = 100;
    private Game game;

    protected void startApp() {
        if (game == null) {
            game = new Game(this);
            Display.getDisplay(this).setCurrent(game);
            new Thread(game).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        MusicPlayer.closeAll();
    }
}
