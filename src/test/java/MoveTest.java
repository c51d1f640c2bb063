/*
 * Checks hero movement and camera following by placing the hero, feeding key events through Play
 * and comparing pixel positions after a counted number of frames. On map 0 keys move the hero up
 * and down freely, map 1 covers falling, walls, platforms, a slope and the sideways camera, and
 * map 6 covers the vertical camera.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MoveTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    static HeroSprite hero() {
        return Game.player;
    }

    /**
     * Positions are set directly, then three frames run before anything is read.
     */
    static void standAt(int x, int y) {
        hero().playerX = x;
        hero().playerY = y;
        Play.frames(3);
    }

    @Test
    public void hubWalksFourWaysWithoutGravityAndStaysOnScreen() {
        Play.level(0);
        Play.frames(5);
        assertEquals(215, hero().playerY);
        Play.hold(54, 5);
        assertEquals(75, hero().playerX);
        int y = hero().playerY;
        Play.hold(50, 5);
        // Five frames up change Y by 5*8 - 1 = 39; sideways keys move X 7 per frame, e.g. from 75
        // to 61 over two frames.
        assertEquals(y - 5 * 8 + 1, hero().playerY);
        Play.hold(52, 2);
        assertEquals(61, hero().playerX);
        y = hero().playerY;
        Play.hold(56, 2);
        assertEquals(y + 2 * 8 + 1, hero().playerY);
        // Two keys held in turn pin the hero to a corner, X at 0 and Y at 315; the other pair pins
        // it at 240 - playerWidth and playerHeight + 30, with the camera left at the origin.
        Play.hold(-3, 30);
        Play.game.keyPressed(-2);
        Play.frames(30);
        assertEquals(0, hero().playerX);
        assertEquals(315, hero().playerY);
        Play.release(-2);
        Play.hold(-4, 60);
        Play.game.keyPressed(-1);
        Play.frames(60);
        assertEquals(240 - hero().playerWidth, hero().playerX);
        assertEquals(hero().playerHeight + 30, hero().playerY);
        assertEquals(0, TileMapView.cameraX);
        assertEquals(0, TileMapView.cameraY);
    }

    @Test
    public void heroFallsLandsAndWalksBothWaysUntilAWall() {
        Play.level(1);
        assertEquals(143, hero().playerY);
        Play.frames(5);
        assertEquals(167, hero().playerY);
        assertEquals(9, hero().state);
        Play.hold(54, 10);
        assertEquals(80, hero().playerX);
        Play.hold(52, 4);
        assertEquals(52, hero().playerX);
        assertTrue(hero().facingLeft);
        standAt(430, 167);
        Play.hold(54, 10);
        // The right edge stops one pixel short of x = 20*24 = 480.
        assertEquals(20 * 24 - 1 - hero().playerWidth, hero().playerX);
        assertEquals(167, hero().playerY);
    }

    @Test
    public void jumpsThroughAPlatformFromBelowAndLandsOnItFromAbove() {
        Play.level(1);
        standAt(200, 167);
        // Key 50 ends at y 4*24 - 1 = 95 with X unchanged; key 51 reaches the same height past x
        // 180, and key 49 brings the hero back down to 167 left of 180.
        Play.press(50);
        Play.frames(12);
        assertEquals(4 * 24 - 1, hero().playerY);
        assertEquals(200, hero().playerX);
        assertEquals(9, hero().state);
        standAt(130, 167);
        Play.press(51);
        Play.frames(12);
        assertEquals(4 * 24 - 1, hero().playerY);
        assertTrue(hero().playerX > 180);
        Play.press(49);
        Play.frames(25);
        assertEquals(167, hero().playerY);
        assertTrue(hero().playerX < 180);
    }

    @Test
    public void walksUpAndDownTheSlope() {
        Play.level(1);
        standAt(920, 167);
        Play.game.keyPressed(54);
        Play.frames(5);
        // With 54 kept pressed, Y rises from 167 to 143 within eight frames, then returns to 167
        // past x 46*24 = 1104.
        assertTrue(hero().playerY < 167 && hero().playerY > 143);
        Play.frames(3);
        assertEquals(143, hero().playerY);
        Play.frames(20);
        Play.release(54);
        assertEquals(167, hero().playerY);
        assertTrue(hero().playerX > 46 * 24);
    }

    @Test
    public void crouchesWhileEightIsHeld() {
        Play.level(1);
        Play.frames(5);
        Play.press(56);
        Play.frames(3);
        assertEquals(4, hero().state);
        Play.release(56);
        Play.frames(1);
        assertEquals(9, hero().state);
    }

    @Test
    public void cameraFollowsSidewaysAndStopsGoingBackNearTheEastEnd() {
        Play.level(1);
        Play.game.enemies.removeAllElements();
        Play.game.creatures.removeAllElements();
        standAt(600, 167);
        Play.frames(60);
        // The camera trails the hero by 90 pixels, 600 - 90 = 510; at the east end it stops at
        // 75*24 - 240 = 1560, and after the walk left it reads 75*24 - 300 = 1500.
        assertEquals(600 - 90, TileMapView.cameraX);
        standAt(1750, 167);
        Play.frames(120);
        assertEquals(75 * 24 - 240, TileMapView.cameraX);
        standAt(1500, 167);
        Play.hold(52, 40);
        assertEquals(75 * 24 - 300, TileMapView.cameraX);
        assertEquals(16, TileMapView.cameraY);
    }

    @Test
    public void cameraFollowsUpAndDownOnTheTallMap() {
        Play.level(6);
        Play.frames(30);
        assertEquals(0, TileMapView.cameraY);
        standAt(600, 479);
        Play.frames(30);
        // Here the camera sits 200 pixels above the hero: 479 - 200 = 279.
        assertEquals(479 - 200, TileMapView.cameraY);
    }
}
