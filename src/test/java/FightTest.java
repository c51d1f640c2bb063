/*
 * Tests fights on the live Game through Play, which starts the game once and then presses keys and
 * runs frames. Before each test the random source is seeded, level 1 is loaded, its enemies and
 * creatures are removed and five frames run, so each test places only the actors it needs. Tests
 * then check the hero's health, magic, state and level, the Game vectors and the Renderer queue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FightTest {
    @BeforeClass
    public static void start() throws Exception {
        Play.start();
    }

    @Before
    public void quietLevel() {
        // A fixed seed makes damage rolls and drops the same on every run.
        Game.randomSource = new Random(7);
        Play.level(1);
        Play.game.enemies.removeAllElements();
        Play.game.creatures.removeAllElements();
        Play.frames(5);
    }

    static HeroSprite hero() {
        return Game.player;
    }

    /**
     * Makes an enemy at the ground height of level 1, facing left with range 60 and level 1, and
     * adds it straight to the enemies step updates.
     */
    static HeroSprite enemy(int kind, int x) {
        HeroSprite enemy = new HeroSprite(Play.game);
        enemy.restore(new short[]{(short) x, 167, (short) kind, 1, 60, 1});
        Play.game.enemies.addElement(enemy);
        return enemy;
    }

    /**
     * One frame runs so the new creature is updated once before the test acts on it.
     */
    static Creature creature(int kind, int x) {
        Creature creature = new Creature(Play.game);
        creature.applyParams(new short[]{(short) x, 170, (short) kind, 1, 60, 1});
        Play.game.creatures.addElement(creature);
        Play.frames(1);
        return creature;
    }

    static boolean effectShown(int kind) {
        for (int i = 0; i < Game.effects.size(); i++) {
            if (((int[]) Game.effects.elementAt(i))[2] == kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts queue entries of the given Renderer kind; callers set queueCount to 0 first.
     */
    static int queued(int kind) {
        int count = 0;
        for (int i = 0; i < Renderer.queueCount; i++) {
            count += Renderer.kind[Renderer.queueOrder[i]] == kind ? 1 : 0;
        }
        return count;
    }

    // Presses 5 every third frame until the target is gone or the frames run out.
    static void attackUntilGone(java.util.Vector targets, Object target, int frames) {
        for (int i = 0; i < frames && targets.contains(target); i++) {
            if (i % 3 == 0) {
                Play.press(53);
            } else {
                Play.frames(1);
            }
            // The hero is healed each turn so the enemy cannot end the test by killing it.
            hero().health = hero().maxHealth;
        }
    }

    @Test
    public void comboBeatsAnEnemyAndItsExperienceLevelsTheHeroUp() {
        HeroSprite enemy = enemy(2, 300);
        // Standing 30 px left of the enemy puts it inside the hero's reach.
        MoveTest.standAt(270, 167);
        // Experience is set so this one enemy's reward reaches exactly the next level, after which
        // experience is 0 and HP and MP are full.
        hero().experience = hero().nextLevelExperience - enemy.experience;
        int level = hero().level;
        int attack = hero().maxAttack;
        Play.press(53);
        Play.press(53);
        Play.frames(1);
        assertTrue(enemy.health < enemy.maxHealth);
        assertTrue(effectShown(21) && effectShown(5));
        Renderer.queueCount = 0;
        enemy.drawSprite();
        assertTrue(queued(1) >= 2);
        Renderer.queueCount = 0;
        attackUntilGone(Play.game.enemies, enemy, 300);
        assertFalse(Play.game.enemies.contains(enemy));
        assertEquals(level + 1, hero().level);
        assertEquals(0, hero().experience);
        assertTrue(hero().maxAttack > attack);
        assertEquals(hero().maxHealth, hero().health);
        assertEquals(hero().maxMagic, hero().magic);
    }

    @Test
    public void aBeatenEnemySometimesDropsAnItem() {
        // Beats one-HP enemies, up to 30 of them, until one drops an item; the loop stops at the
        // first drop, so exactly one item is expected.
        for (int i = 0; i < 30 && Game.items.size() == 0; i++) {
            HeroSprite enemy = enemy(2, 300);
            enemy.health = 1;
            enemy.tryDamage(false);
            Play.frames(10);
        }
        assertEquals(1, Game.items.size());
    }

    @Test
    public void whirlAndShotCostThirtyMagicAndHurtEnemies() {
        HeroSprite near = enemy(2, 290);
        HeroSprite far = enemy(2, 420);
        MoveTest.standAt(270, 167);
        // Key 57 starts state 12, which costs 30 of the hero's 100 magic.
        Play.press(57);
        assertEquals(12, hero().state);
        assertEquals(70, hero().magic);
        Play.frames(3);
        assertTrue(near.health < near.maxHealth);
        Play.frames(12);
        near.health = near.maxHealth;
        // The near enemy is removed so the shot travels on to the far one.
        Play.game.enemies.removeElement(near);
        // Key 55 then 57 fires a shot in state 13 for another 30 magic, leaving 40.
        Play.press(55);
        Play.press(57);
        assertEquals(13, hero().state);
        assertEquals(40, hero().magic);
        assertEquals(1, Game.playerShots.size());
        Play.frames(15);
        assertTrue(far.health < far.maxHealth);
        assertEquals(0, Game.playerShots.size());
        Play.press(57);
        Play.frames(15);
        // With only 10 magic left neither state 12 nor 13 starts.
        Play.press(57);
        assertEquals(10, hero().magic);
        assertTrue(hero().state != 13 && hero().state != 12);
    }

    @Test
    public void everyEnemyKindHurtsOnContactInItsAttackStateAndCanBeBeaten() {
        int[] kinds = {2, 4, 10, 11, 12, 13, 14, 15, 16, 17, 18};
        for (int k = 0; k < kinds.length; k++) {
            MoveTest.standAt(300, 167);
            hero().health = hero().maxHealth;
            // An enemy 10 px from the hero overlaps it, so state 10 hurts by contact within a
            // frame; after 1 HP and a hit, 40 frames are enough for it to reach state 19 and be
            // removed.
            HeroSprite enemy = enemy(kinds[k], 310);
            enemy.setAction((byte) 10);
            Play.frames(1);
            assertTrue("kind " + kinds[k], hero().health < hero().maxHealth);
            Play.frames(20);
            enemy.health = 1;
            enemy.tryDamage(false);
            Play.frames(40);
            assertFalse("kind " + kinds[k], Play.game.enemies.contains(enemy));
        }
    }

    @Test
    public void shootingEnemiesHurtFromAfar() {
        int[] kinds = {10, 18};
        for (int k = 0; k < kinds.length; k++) {
            MoveTest.standAt(230, 167);
            Play.frames(40);
            hero().health = hero().maxHealth;
            // 100 px apart the sprites do not overlap, so any lost health comes from the enemy
            // shots seen in the 10 frames.
            HeroSprite enemy = enemy(kinds[k], 330);
            enemy.setAction((byte) 10);
            boolean shot = false;
            for (int i = 0; i < 10; i++) {
                Play.frames(1);
                shot |= Game.enemyShots.size() > 0;
            }
            assertTrue(shot);
            assertTrue("kind " + kinds[k], hero().health < hero().maxHealth);
            assertFalse(Renderer.spritesOverlap(enemy, hero()));
            Play.game.enemies.removeElement(enemy);
            Play.frames(20);
        }
    }

    @Test
    public void creaturesHurtOnContactAndAllButTheHidingKindCanBeBeaten() {
        for (int kind = 0; kind < 3; kind++) {
            MoveTest.standAt(300, 167);
            hero().health = hero().maxHealth;
            int experience = hero().experience;
            Game.items.removeAllElements();
            Creature creature = creature(kind, 300);
            creature.setState((byte) 10);
            Play.frames(2);
            assertTrue("kind " + kind, hero().health < hero().maxHealth);
            Play.frames(20);
            // maxHealth holds the creature's current HP, so this leaves it one hit from defeat;
            // moving it 10 px ahead of the hero puts it in reach.
            creature.maxHealth = 1;
            creature.playerX = hero().playerX + 10;
            attackUntilGone(Play.game.creatures, creature, 60);
            if (kind == 1) {
                assertTrue(Play.game.creatures.contains(creature));
                Play.frames(80);
                // Kind 1 survives the attack, and after 80 frames its HP equals its timer, the
                // maximum.
                assertEquals(creature.timer, creature.maxHealth);
                Play.game.creatures.removeElement(creature);
            } else {
                assertFalse(Play.game.creatures.contains(creature));
            }
            if (kind == 0) {
                // Beating kind 0 drops one item and gives 5 experience.
                assertEquals(1, Game.items.size());
                assertEquals(experience + 5, hero().experience);
            }
        }
    }

    @Test
    public void hurtHeroBlinksAndCannotBeHurtAgainAtOnce() {
        hero().takeDamage(50, 0);
        assertEquals(hero().maxHealth - 50, hero().health);
        // A second hit right after the first does nothing, and over the next four frames the hero
        // is drawn in only two.
        hero().takeDamage(50, 0);
        assertEquals(hero().maxHealth - 50, hero().health);
        int shown = 0;
        for (int i = 0; i < 4; i++) {
            Play.frames(1);
            Renderer.queueCount = 0;
            hero().drawSprite();
            shown += Renderer.queueCount > 0 ? 1 : 0;
        }
        Renderer.queueCount = 0;
        assertEquals(2, shown);
    }

    @Test
    public void trapsAndHazardTilesHurtAndTheFishShows() {
        MoveTest.standAt(840, 167);
        // Level 1's trigger at x 850 costs 30 HP; the hazard tile near x 1322 costs a further 30,
        // so 60 in all.
        assertEquals(hero().maxHealth - 30, hero().health);
        MoveTest.standAt(600, 167);
        Play.frames(20);
        MoveTest.standAt(1322, 167);
        assertEquals(hero().maxHealth - 60, hero().health);
        MoveTest.standAt(700, 167);
        Play.frames(60);
        Game.tileMap.paint(Play.screen);
        boolean fish = false;
        for (int i = 0; i < Renderer.queueCount; i++) {
            // After 60 frames near the trigger at x 740, tileMap.paint queues sprite 27.
            fish |= Renderer.spriteId[Renderer.queueOrder[i]] == 27;
        }
        Renderer.queueCount = 0;
        assertTrue(fish);
        // Two new triggers of kind 4 both end with field 3 set to 3 after 20 frames.
        Game.tileMap.triggers = new short[][]{{740, 250, 4, 1, 0, 1}, {760, 250, 4, 1, 5, 1}};
        Play.frames(20);
        assertEquals(3, Game.tileMap.triggers[0][3]);
        assertEquals(3, Game.tileMap.triggers[1][3]);
    }

    @Test
    public void itemsRestoreHealthAndMagicUpToTheMaximum() {
        hero().health = 10;
        hero().magic = 10;
        Game.spawnItem(hero().playerX, hero().playerY, 3, 0);
        Game.spawnItem(hero().playerX, hero().playerY, 19, 0);
        Game.spawnItem(hero().playerX, hero().playerY, 29, 0);
        Play.press(53);
        // Item 3 restores 40% of maxHealth; item 19 then fills MP, and item 29 fills HP.
        assertEquals(10 + hero().maxHealth * 4 / 10, hero().health);
        Play.press(53);
        assertEquals(hero().maxMagic, hero().magic);
        Play.press(53);
        assertEquals(hero().maxHealth, hero().health);
        assertEquals(0, Game.items.size());
        Play.frames(2);
        // With no item left under the hero, 5 starts attack state 10.
        Play.press(53);
        assertEquals(10, hero().state);
    }

    @Test
    public void deathInSlowMotionEndsInGameOverAndFireRestartsTheLevel() {
        hero().health = 0;
        Play.frames(2);
        // At 0 HP the frame delay rises to 300 for a slow death, then returns to 100 as mode 15,
        // game over, shows.
        assertEquals(300, GameMIDlet.frameDelay);
        Play.frames(5);
        assertEquals(15, GameStatus.mode);
        assertEquals(100, GameMIDlet.frameDelay);
        Play.game.enemies.removeAllElements();
        Play.press(53);
        assertEquals(7, GameStatus.mode);
        assertEquals(1, Play.game.stage);
        assertEquals(hero().maxHealth, hero().health);
        assertEquals(hero().maxMagic, hero().magic);
        // Fire reloads stage 1 with its four enemy rows and full HP and MP.
        assertEquals(4, Play.game.enemies.size());
        // Placing the hero at y 377, 14 rows of 24 plus 41, ends in game over within one frame.
        hero().playerY = 14 * 24 + 41;
        Play.frames(1);
        assertEquals(15, GameStatus.mode);
    }

    @Test
    public void aPatrollingCreatureTakesOneStepAFrame() {
        Creature creature = creature(0, 600);
        int moved = 0;
        for (int i = 0; i < 10; i++) {
            int x = creature.playerX;
            Play.frames(1);
            // Each frame a kind 0 creature moves at most walkStep, and over 10 frames it moves at
            // all.
            assertTrue(Math.abs(creature.playerX - x) <= creature.walkStep);
            moved += Math.abs(creature.playerX - x);
        }
        assertTrue(moved > 0);
    }
}
