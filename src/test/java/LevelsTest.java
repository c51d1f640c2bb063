/*
 * Loads each listed map through Play and checks what it brings up: the map id, the running track,
 * the enemy and creature kinds in list order, a painted frame holding both tile and scenery
 * entries, and sixty frames of actor motion. A second test checks that asking for a transformed
 * image leaves Renderer's plain image for that index in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelsTest {
    /**
     * Parallel tables: for MAPS[m], TRACKS[m] is the music player that must be started, and
     * ENEMIES[m] and CREATURES[m] give the expected kinds in list order.
     */
    static final int[] MAPS = {1, 11, 2, 6, 3, 4};
    static final int[] TRACKS = {1, 1, 2, 3, 4, 4};
    static final int[][] ENEMIES = {{2, 4, 10, 11}, {12, 13, 14, 20}, {15, 16, 19}, {17, 18, 22}, {21}, {9}};
    static final int[][] CREATURES = {{0}, {1}, {2}, {}, {}, {}};

    @BeforeClass
    public static void start() throws Exception {
        Play.start();
        // A fixed seed makes the numbers drawn from Game.randomSource repeat run to run.
        Game.randomSource = new Random(5);
    }

    @Test
    public void eachMapLoadsWithItsTilesSceneryActorsAndTrack() throws Exception {
        for (int m = 0; m < MAPS.length; m++) {
            Play.level(MAPS[m]);
            assertEquals(MAPS[m], Game.tileMap.mapId);
            assertEquals(Player.STARTED, Play.playerState(TRACKS[m]));
            assertEquals(ENEMIES[m].length, Play.game.enemies.size());
            assertEquals(CREATURES[m].length, Play.game.creatures.size());
            for (int i = 0; i < ENEMIES[m].length; i++) {
                assertEquals(ENEMIES[m][i], ((HeroSprite) Play.game.enemies.elementAt(i)).kind);
            }
            for (int i = 0; i < CREATURES[m].length; i++) {
                assertEquals(CREATURES[m][i], ((Creature) Play.game.creatures.elementAt(i)).kind);
            }
            Game.tileMap.paint(Play.screen);
            boolean tiles = false;
            boolean scenery = false;
            // Passes only with at least one queued entry whose spriteId is at or above
            // TILE_BANK_SIZE and one of kind 5 below it.
            for (int i = 0; i < Renderer.queueCount; i++) {
                int entry = Renderer.queueOrder[i];
                tiles |= Renderer.spriteId[entry] >= Renderer.TILE_BANK_SIZE;
                scenery |= Renderer.kind[entry] == 5 && Renderer.spriteId[entry] < Renderer.TILE_BANK_SIZE;
            }
            // Cleared so the next map's scan starts from an empty queue.
            Renderer.queueCount = 0;
            assertTrue("map " + MAPS[m] + " " + tiles + " " + scenery, tiles && scenery);
            ActorState[] actors = new ActorState[Play.game.enemies.size() + Play.game.creatures.size()];
            int[] startX = new int[actors.length];
            int[] startY = new int[actors.length];
            boolean[] moved = new boolean[actors.length];
            for (int i = 0; i < actors.length; i++) {
                actors[i] = (ActorState) (i < Play.game.enemies.size() ? Play.game.enemies.elementAt(i) : Play.game.creatures.elementAt(i - Play.game.enemies.size()));
                startX[i] = actors[i].playerX;
                startY[i] = actors[i].playerY;
            }
            // Actors are listed enemies first, then creatures; none may change Y during the sixty
            // frames, and only changes of X are recorded.
            for (int frame = 0; frame < 60; frame++) {
                Play.frames(1);
                for (int i = 0; i < actors.length; i++) {
                    moved[i] |= actors[i].playerX != startX[i];
                    assertEquals(startY[i], actors[i].playerY);
                }
            }
            for (int i = 0; i < actors.length; i++) {
                int kind = actors[i].kind;
                // A HeroSprite of kind 9 or 19 and up must stay in place and every other actor
                // must have moved; for example, kind 20 on map 11 stays and kind 12 moves.
                boolean boss = actors[i] instanceof HeroSprite && (kind == 9 || kind >= 19);
                assertTrue("map " + MAPS[m] + " kind " + kind, moved[i] != boss);
            }
        }
    }

    @Test
    public void aTransformedImageIsANewImageAndTheImageItComesFromStaysAsItWas() {
        Image plain = Renderer.getImage(0);
        assertNotSame(plain, Renderer.getTransformedImage(0, 2));
        assertSame(plain, Renderer.getImage(0));
    }
}
