/*
 * Plays story events through the shared game: talks at (170, 270) on map 0, boss fights, doors
 * between levels, a special attack from item 49 and screens reached by keys -7 and -6. freshStory
 * resets the story fields and the seed before each test and between bosses. talk moves progress on
 * by one per round, boss loads a map with only one kind of enemy left, the hero 30 pixels to its
 * left, strike lands one hit and fell finishes a boss.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Before
    public void freshStory() {
        Game.randomSource = new Random(3);
        Play.game.progress = 0;
        Play.game.questStep = 0;
        Play.game.bossUnlocked = new int[9];
        Play.game.hasSpecial = false;
        Play.game.inCutscene = false;
    }

    static HeroSprite hero() {
        return Game.player;
    }

    static void talk(int times) {
        Play.level(0);
        MoveTest.standAt(170, 270);
        for (int i = 0; i < times; i++) {
            // The first press of 53 opens the next line and the second closes it.
            Play.press(53);
            Play.press(53);
        }
    }

    static HeroSprite boss(int map, int kind) {
        Play.level(map);
        // Walks backward so removeElementAt does not skip the element sliding into the freed slot;
        // with no enemy of that kind, elementAt(0) throws.
        for (int i = Play.game.enemies.size() - 1; i >= 0; i--) {
            if (((HeroSprite) Play.game.enemies.elementAt(i)).kind != kind) {
                Play.game.enemies.removeElementAt(i);
            }
        }
        Play.game.creatures.removeAllElements();
        HeroSprite boss = (HeroSprite) Play.game.enemies.elementAt(0);
        MoveTest.standAt(boss.playerX - 30, boss.playerY);
        Play.frames(40);
        return boss;
    }

    static void strike(HeroSprite boss) {
        hero().health = hero().maxHealth;
        hero().playerX = boss.playerX - 30;
        Play.press(53);
        Play.frames(4);
    }

    // Hits the boss down to one HP and once more, then plays its fall until a dialog or its end.
    static void fell(HeroSprite boss) {
        boss.health = 1;
        for (int i = 0; i < 10 && boss.health > 0; i++) {
            strike(boss);
        }
        for (int i = 0; i < 10 && !Play.game.isBusy(); i++) {
            Play.frames(1);
        }
    }

    @Test
    public void eachTalkWithTheElderShowsTheNextLineAndOpensOneStep() {
        Play.level(0);
        MoveTest.standAt(170, 270);
        for (int talk = 0; talk < 11; talk++) {
            Play.press(53);
            assertTrue(Play.game.isBusy());
            // Line and progress follow the talk count up to 9: the tenth and eleventh talks both
            // show dialogs[9] and leave progress at 9, and holding 54 meanwhile must not move the
            // hero.
            assertEquals(Play.game.dialogs[Math.min(talk, 9)], Play.game.dialogText);
            assertEquals(Math.min(talk + 1, 9), Play.game.progress);
            Play.hold(54, 3);
            assertEquals(170, hero().playerX);
            Play.press(53);
            assertFalse(Play.game.isBusy());
        }
        for (int step = 0; step < 9; step++) {
            assertEquals(1, Play.game.bossUnlocked[step]);
        }
    }

    @Test
    public void aDialogHidesAllButTheHeroAndTheBosses() {
        Play.level(11);
        Play.game.showDialog(21);
        for (int i = 0; i < Play.game.enemies.size(); i++) {
            HeroSprite enemy = (HeroSprite) Play.game.enemies.elementAt(i);
            // An origin 50 pixels left of each enemy puts it in view, so an empty queue after
            // drawSprite means it was hidden; only kind 20 draws.
            TileMapView.setOrigin(enemy.playerX - 50, TileMapView.cameraY);
            Renderer.queueCount = 0;
            enemy.drawSprite();
            assertEquals(enemy.kind == 20, Renderer.queueCount > 0);
        }
        TileMapView.setOrigin(0, TileMapView.cameraY);
        Renderer.queueCount = 0;
        hero().drawSprite();
        assertTrue(Renderer.queueCount > 0);
        Renderer.queueCount = 0;
        Play.game.dialogText = "Aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa!";
        Play.frames(1);
        Play.press(-5);
        assertFalse(Play.game.isBusy());
    }

    @Test
    public void doorsLeadThroughEveryLevelAndBackToTheHub() throws Exception {
        // Parallel arrays: hop i must land on stage route[i] with track tracks[i] started, ending
        // on map 0; health and magic drop to 1 first so the refill to maximum shows.
        int[] route = {0, 1, 11, 2, 6, 3, 4, 0};
        int[] tracks = {0, 1, 1, 2, 3, 4, 4, 0};
        Play.level(0);
        for (int i = 1; i < route.length; i++) {
            hero().health = 1;
            hero().magic = 1;
            hero().onKeyReleased(54);
            MoveTest.standAt(Play.game.door[0], Play.game.door[1]);
            Play.press(53);
            assertEquals(route[i], Play.game.stage);
            assertEquals(hero().maxHealth, hero().health);
            assertEquals(hero().maxMagic, hero().magic);
            assertEquals(Player.STARTED, Play.playerState(tracks[i]));
        }
    }

    @Test
    public void bossesFightOnlyOnceTheirStepIsOpen() {
        // Rows are {map, kind, talks needed}; for {2, 19, 4}, a strike after three talks leaves
        // health at maxHealth, while after a fourth it lowers health and the boss reaches state 23
        // or 10 within 60 frames.
        int[][] bosses = {{11, 20, 2}, {2, 19, 4}, {6, 22, 6}, {3, 21, 7}, {4, 9, 9}};
        for (int b = 0; b < bosses.length; b++) {
            talk(bosses[b][2] - 1);
            HeroSprite boss = boss(bosses[b][0], bosses[b][1]);
            strike(boss);
            assertEquals("kind " + bosses[b][1], boss.maxHealth, boss.health);
            talk(1);
            boss = boss(bosses[b][0], bosses[b][1]);
            strike(boss);
            assertTrue("kind " + bosses[b][1], boss.health < boss.maxHealth);
            boolean fights = false;
            for (int i = 0; i < 60 && !fights; i++) {
                Play.frames(1);
                fights = boss.state == 23 || boss.state == 10;
            }
            assertTrue("kind " + bosses[b][1], fights);
            freshStory();
        }
    }

    @Test
    public void fallenBossesMoveTheStoryOn() {
        talk(9);
        // talk(9) opens every step first; questStep reads 6 after the kind 20 boss and 15 after
        // the kind 9 boss.
        fell(boss(11, 20));
        assertEquals(6, Play.game.questStep);
        fell(boss(6, 22));
        assertEquals(Play.game.dialogs[27], Play.game.dialogText);
        Play.press(53);
        // Once dialogs[27] is closed, the first entry of Game.items holds 49 at index 2, the value
        // spawnItem gets in the special-attack test.
        assertEquals(49, ((int[]) Game.items.elementAt(0))[2]);
        fell(boss(3, 21));
        assertEquals(Play.game.dialogs[21], Play.game.dialogText);
        Play.press(53);
        fell(boss(4, 9));
        assertEquals(Play.game.dialogs[29], Play.game.dialogText);
        assertEquals(15, Play.game.questStep);
    }

    @Test
    public void theVillageBossStopsAtAFifthOfItsHealth() {
        talk(4);
        HeroSprite boss = boss(2, 19);
        // One point above a fifth, e.g. 11 when maxHealth is 50; once questStep turns 11 the
        // health must stay fixed and the boss must stay out of states 10 and 23.
        boss.health = boss.maxHealth / 5 + 1;
        for (int i = 0; i < 10 && Play.game.questStep != 11; i++) {
            strike(boss);
        }
        assertEquals(11, Play.game.questStep);
        assertEquals(1, Game.status.eventFlags[6]);
        int health = boss.health;
        Play.frames(20);
        strike(boss);
        assertEquals(health, boss.health);
        assertTrue(boss.state != 10 && boss.state != 23);
    }

    @Test
    public void thePearlGivesOneSpecialThatHitsEverythingInView() {
        Play.level(1);
        Play.frames(5);
        hero().health = hero().maxHealth;
        Game.spawnItem(hero().playerX, hero().playerY, 49, 0);
        Play.press(53);
        assertTrue(Play.game.hasSpecial);
        HeroSprite enemy = FightTest.enemy(2, 150);
        Creature creature = FightTest.creature(0, 200);
        // Keys 55, 55, 57 use the special once for 30 magic, lowering the enemy's health and
        // pushing the creature's timer past its maxHealth; another 57 ten frames later does no
        // damage.
        Play.press(55);
        Play.press(55);
        Play.press(57);
        assertFalse(Play.game.hasSpecial);
        assertEquals(hero().maxMagic - 30, hero().magic);
        assertTrue(enemy.health < enemy.maxHealth);
        assertTrue(creature.maxHealth < creature.timer);
        int health = enemy.health;
        Play.frames(10);
        Play.press(57);
        assertEquals(health, enemy.health);
    }

    @Test
    public void softKeysOpenTheStatusScreenAndTheMenuAndComeBack() {
        Play.level(1);
        MoveTest.standAt(300, 167);
        // -7 leads to mode 23 and 49 back to 7; -6 leads to mode 3, where 53 at menuIndex 0
        // resumes stage 1 with the hero still at x 300.
        Play.press(-7);
        assertEquals(23, GameStatus.mode);
        Play.press(49);
        assertEquals(7, GameStatus.mode);
        Play.press(-6);
        assertEquals(3, GameStatus.mode);
        Play.game.menuIndex = 0;
        Play.press(53);
        assertEquals(7, GameStatus.mode);
        assertEquals(1, Play.game.stage);
        assertEquals(300, hero().playerX);
    }
}
