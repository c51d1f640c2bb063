/*
 * Checks the launch state: mode 3 with track 0 playing, and after key -5, mode 7 on stage 0 with
 * the hero at (40, 215).
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Test
    public void opensOnTheMenuAndContinueLoadsTheHub() throws Exception {
        assertEquals(3, GameStatus.mode);
        assertEquals(Player.STARTED, Play.playerState(0));
        Play.press(-5);
        assertEquals(7, GameStatus.mode);
        assertEquals(0, Play.game.stage);
        assertEquals(40, Game.player.playerX);
        assertEquals(215, Game.player.playerY);
    }
}
