/*
 * Drives the menu by key presses on the shared game and reads the music players through
 * Play.playerState. Each test sets mode 3, the mode StartTest sees at launch, and menuIndex 0
 * itself, since state carries over from other test classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void musicItemTurnsTheMusicOffAndOnAgain() throws Exception {
        GameStatus.setState((byte) 3);
        Play.game.menuIndex = 0;
        // 56 and 53 are Canvas.KEY_NUM8 and KEY_NUM5; after them no track may be started.
        Play.press(56);
        Play.press(53);
        assertFalse(MusicPlayer.musicEnabled);
        for (int track = 0; track < MusicPlayer.TRACK_FILES.length; track++) {
            assertTrue(Play.playerState(track) != Player.STARTED);
        }
        Play.press(-5);
        assertTrue(MusicPlayer.musicEnabled);
        assertEquals(Player.STARTED, Play.playerState(0));
    }

    @Test
    public void exitClosesThePlayersAndEndsTheMIDlet() throws Exception {
        // Play.start cleared game.midlet, so it is restored for the exit path to reach.
        Play.game.midlet = (GameMIDlet) Play.midlet;
        GameStatus.setState((byte) 3);
        Play.game.menuIndex = 0;
        Play.press(-1);
        Play.press(-5);
        for (int track = 0; track < MusicPlayer.TRACK_FILES.length; track++) {
            assertEquals(Player.CLOSED, Play.playerState(track));
        }
        assertNull(Play.game.midlet);
        assertNotSame(Play.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
