/*
 * Keeps the one Game every test class shares in static fields and steps it by hand. start must run
 * before anything else and returns the same game on later calls; level, press, release and hold
 * all advance frames, each frame being one step followed by one paint onto an offscreen 240 by 320
 * Graphics.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* Starts GameMIDlet in the emulator once per test JVM, ends its frame thread and steps its Game by hand. */
final class Play {
    static MIDlet midlet;
    static Game game;
    static Graphics screen;

    static Game start() throws Exception {
        if (game == null) {
            Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
            // Polls every 50 ms, at most 200 times, for a GameMIDlet showing a Game; if none
            // appears, game stays null and the next line throws NullPointerException.
            for (int i = 0; i < 200 && game == null; i++) {
                Thread.sleep(50);
                midlet = MIDletBridge.getCurrentMIDlet();
                if (midlet instanceof GameMIDlet && Display.getDisplay(midlet).getCurrent() instanceof Game) {
                    game = (Game) Display.getDisplay(midlet).getCurrent();
                }
            }
            game.midlet = null;
            // Waits until no thread has Game.run anywhere on its stack, so that only the tests
            // call step and paint.
            while (frameThreadRuns()) {
                Thread.sleep(GameMIDlet.frameDelay);
            }
            screen = Image.createImage(240, 320).getGraphics();
        }
        return game;
    }

    static boolean frameThreadRuns() {
        StackTraceElement[][] stacks = (StackTraceElement[][]) Thread.getAllStackTraces().values().toArray(new StackTraceElement[0][]);
        for (int i = 0; i < stacks.length; i++) {
            for (int j = 0; j < stacks[i].length; j++) {
                if (stacks[i][j].getClassName().equals("Game") && stacks[i][j].getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    static void level(int map) {
        GameStatus.setState((byte) 7);
        game.loadLevel(map);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.step();
            game.paint(screen);
        }
    }

    static void press(int key) {
        game.keyPressed(key);
        frames(1);
    }

    static void release(int key) {
        game.keyReleased(key);
        frames(1);
    }

    static void hold(int key, int count) {
        game.keyPressed(key);
        frames(count);
        // The release adds a frame, so hold(key, n) runs n + 1 frames.
        release(key);
    }

    static int playerState(int track) throws Exception {
        // The private static players array is read by reflection and indexed by track.
        Field players = MusicPlayer.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Player[]) players.get(null))[track].getState();
    }
}
