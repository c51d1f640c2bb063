/*
 * Runs the game on a canvas: a thread calls step, then repaint, then sleeps GameMIDlet.frameDelay
 * milliseconds, until midlet is cleared. Key events from the UI thread are only queued, and step
 * drains them first, sending them to the hero while mode 7 plays with no dialog and to screenKey
 * otherwise. A played step then updates the hero, enemies and creatures, resolves melee, contact,
 * hazard and shot damage, ages effects and moves the camera. paint draws either a text screen or
 * the level, whose sprites go through the Renderer queue ordered by depth. The constructor must
 * run before anything reads player or tileMap.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*	Owns the level on screen, runs the frame loop and draws the screens of each GameStatus mode*/
public final class Game extends Canvas implements Runnable {
    /**
     * The single hero; enemies are HeroSprite instances too and live in the enemies vector.
     */
    static HeroSprite player;
    static GameStatus status;
    static TileMapView tileMap;
    /**
     * Entries are {keyCode, 1 for pressed or 0 for released}, added by keyPressed and keyReleased
     * and drained in arrival order by step.
     */
    static Vector keyQueue = new Vector();
    static Vector enemyShots = new Vector();
    static Vector playerShots = new Vector();
    /**
     * Each effect is {x, y, kind, flip, frame, value, age}; step raises age each played frame and
     * drops the effect once age passes 6, on the seventh step after it was spawned.
     */
    static Vector effects = new Vector();
    /**
     * Each item is {x, y, id, phase}; phase shifts the bobbing in paintLevel so items spawned
     * apart do not bob in step.
     */
    static Vector items = new Vector();
    static int deathMode = 1;
    /**
     * Tests replace this with a seeded Random so chance and random repeat from run to run.
     */
    static Random randomSource = new Random();

    // The art is missing: each actor is one module the size of its box, with one part per frame.
    static byte[][] heroModules = {{0, 0, 24, 36}};
    static byte[][] heroFrames = parts(46);
    /**
     * 46 rows to match the 46 hero frames, all zero.
     */
    static int[][] heroOffsets = new int[46][4];
    static int[][] altOffsets = new int[46][2];
    static short[][] enemy2Modules = {{0, 0, 22, 39}};
    static byte[][] enemy2Frames = parts(9);
    static int[][] enemy2Offsets = new int[9][2];
    /**
     * Six frames, each the region {0, 0, 44, 25}.
     */
    static byte[][] enemy4Frames = regions(6, 44, 25);
    static short[][] enemy9Modules = {{0, 0, 75, 70}};
    static byte[][] enemy9Frames = parts(6);
    static int[][] enemy9Offsets = new int[6][2];
    static short[][] enemy10Modules = {{0, 0, 31, 45}};
    static byte[][] enemy10Frames = parts(7);
    static short[][] enemy11Modules = {{0, 0, 31, 62}};
    static byte[][] enemy11Frames = parts(10);
    static byte[][] enemy12Frames = regions(5, 33, 39);
    static short[][] enemy13Modules = {{0, 0, 40, 50}};
    static byte[][] enemy13Frames = parts(13);
    static int[][] enemy13Offsets = new int[13][2];
    static short[][] enemy14Modules = {{0, 0, 50, 40}};
    static byte[][] enemy14Frames = parts(9);
    static int[][] enemy14Offsets = new int[9][2];
    static byte[][] enemy15Frames = regions(10, 30, 40);
    static int[][] enemy15Offsets = new int[10][3];
    static short[][] enemy16Modules = {{0, 0, 54, 60}};
    static byte[][] enemy16Frames = parts(10);
    static int[][] enemy16Offsets = new int[10][2];
    static short[][] enemy17Modules = {{0, 0, 36, 36}};
    static byte[][] enemy17Frames = parts(10);
    static int[][] enemy17Offsets = new int[10][2];
    static short[][] enemy18Modules = {{0, 0, 24, 51}};
    static byte[][] enemy18Frames = parts(6);
    static int[][] enemy18Offsets = new int[6][2];
    static short[][] enemy19Modules = {{0, 0, 30, 48}};
    static byte[][] enemy19Frames = parts(11);
    static int[][] enemy19Offsets = new int[11][2];
    static short[][] enemy20Modules = {{0, 0, 76, 80}};
    static byte[][] enemy20Frames = parts(9);
    static int[][] enemy20Offsets = new int[9][2];
    static short[][] enemy21Modules = {{0, 0, 75, 60}};
    static byte[][] enemy21Frames = parts(7);
    static int[][] enemy21Offsets = new int[7][2];
    static short[][] enemy22Modules = {{0, 0, 43, 33}};
    static byte[][] enemy22Frames = parts(17);
    static int[][] enemy22Offsets = new int[17][2];

    /**
     * run keeps looping only while this is non-null; menuSelect clears it on Exit so the frame
     * thread ends after its current frame.
     */
    GameMIDlet midlet;
    /**
     * Below 0 means no level is loaded yet, which makes the menu's Continue load level 0 instead
     * of resuming.
     */
    int stage = -1;
    /**
     * Counts only played steps, so it stops while a dialog or another screen shows; it drives the
     * item bob.
     */
    int frameCount;
    boolean cameraLocked;
    /**
     * Index of the next dialog line and of the next bossUnlocked slot; interact stops advancing it
     * at 9.
     */
    int progress;
    int questStep;
    int killCount;
    int[] questFlags = new int[16];
    int[] bossUnlocked = new int[9];
    /**
     * True while a dialog shows; isBusy returns it and step then skips the level update.
     */
    boolean inCutscene;
    boolean hasSpecial;

    Vector enemies = new Vector();
    Vector creatures = new Vector();
    /**
     * Creatures already hit by the hero's current attack, so one attack hits each creature once;
     * heroHits clears it when the hero leaves the attack states.
     */
    Vector struck = new Vector();
    /**
     * Release events that arrived while a screen or dialog held the keys.
     */
    Vector heldReleases = new Vector();
    /**
     * The creature whose health bars paintLevel draws.
     */
    Creature lastHit;
    int track;
    short[] door;
    /**
     * {x, y, width, height} of the level's talking figure; loadLevel sets it only for level 0 and
     * clears it for all others.
     */
    short[] npc;
    /**
     * Lines of /dat/dialog.txt, indexed by the id passed to showDialog.
     */
    String[] dialogs;
    String dialogText;
    /**
     * Selected menu line, 0 to 2.
     */
    int menuIndex;

    /**
     * status and player are made before tileMap, which receives this Game; setting mode 3 last
     * opens the menu and starts music track 0 through GameStatus.setState.
     */
    public Game(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        status = new GameStatus();
        player = new HeroSprite(this);
        tileMap = new TileMapView(240, 320, this);
        new MusicPlayer();
        dialogs = readLines("/dat/dialog.txt");
        GameStatus.setState((byte) 3);
    }

    /**
     * Builds a table of frames rows, each a separate 5-byte row of zeros.
     */
    static byte[][] parts(int frames) {
        byte[][] table = new byte[frames][];
        for (int i = 0; i < frames; i++) {
            table[i] = new byte[]{0, 0, 0, 0, 0};
        }
        return table;
    }

    /**
     * Each row is {0, 0, width, height}; the byte cast keeps values up to 127 as they are, so
     * regions(6, 44, 25) gives six rows {0, 0, 44, 25}.
     */
    static byte[][] regions(int frames, int width, int height) {
        byte[][] table = new byte[frames][];
        for (int i = 0; i < frames; i++) {
            table[i] = new byte[]{0, 0, (byte) width, (byte) height};
        }
        return table;
    }

    /**
     * Reads the resource as UTF-8 one char at a time, ending a line at each '\n' and dropping
     * every '\r', so CRLF files split the same as LF files.
     */
    static String[] readLines(String path) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(Game.class.getResourceAsStream(path), "UTF-8");
            for (int c = reader.read(); c != -1; c = reader.read()) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The text after the last newline is always added, so "a\nb" gives {"a", "b"} and a file
        // ending in a newline gives a trailing empty string; after an IOException the lines read
        // so far are still returned.
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * serviceRepaints waits for paint to finish, so each frame paints the state of the step just
     * run before the thread sleeps.
     */
    public void run() {
        while (midlet != null) {
            step();
            repaint();
            serviceRepaints();
            try {
                // frameDelay is read every frame, so a change to it takes effect from the next
                // frame.
                Thread.sleep(GameMIDlet.frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Runs on the UI thread and only queues the key, so game state changes only inside step on the
     * frame thread.
     */
    protected void keyPressed(int keyCode) {
        keyQueue.addElement(new int[]{keyCode, 1});
    }

    protected void keyReleased(int keyCode) {
        keyQueue.addElement(new int[]{keyCode, 0});
    }

    // One frame: the queued keys, then the level while playing with no dialog. A key released while
    // another screen or a dialog shows reaches the hero when play resumes.
    public void step() {
        while (keyQueue.size() > 0) {
            int[] key = (int[]) keyQueue.elementAt(0);
            keyQueue.removeElementAt(0);
            if (GameStatus.mode == 7 && !isBusy()) {
                if (key[1] == 1) {
                    player.onKeyPressed(key[0]);
                } else {
                    player.onKeyReleased(key[0]);
                }
            } else if (key[1] == 1) {
                // A press outside play goes to screenKey; when that resumes play, for example fire
                // closing a dialog or menu Continue, the stored releases are replayed in arrival
                // order within the same drain.
                screenKey(key[0]);
                if (GameStatus.mode == 7 && !isBusy()) {
                    for (int i = 0; i < heldReleases.size(); i++) {
                        player.onKeyReleased(((int[]) heldReleases.elementAt(i))[0]);
                    }
                    heldReleases.removeAllElements();
                }
            } else {
                // A release cannot act on a screen, so it is kept for the hero.
                heldReleases.addElement(key);
            }
        }
        // Returning here freezes frameCount, actors, shots and effects while a dialog or another
        // screen shows.
        if (GameStatus.mode != 7 || isBusy()) {
            return;
        }
        frameCount++;
        player.updateTick();
        // Iterating backwards lets removeElementAt(i) drop an actor whose state became 19 without
        // skipping the next one.
        for (int i = enemies.size() - 1; i >= 0; i--) {
            HeroSprite enemy = (HeroSprite) enemies.elementAt(i);
            enemy.updateTick();
            if (enemy.state == 19) {
                enemies.removeElementAt(i);
            }
        }
        for (int i = creatures.size() - 1; i >= 0; i--) {
            Creature creature = (Creature) creatures.elementAt(i);
            creature.updateFrame();
            if (creature.state == 19) {
                creatures.removeElementAt(i);
            }
        }
        // Hits are resolved only after every actor has moved this frame.
        heroHits();
        enemyHits();
        moveShots(enemyShots);
        moveShots(playerShots);
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (++((int[]) effects.elementAt(i))[6] > 6) {
                effects.removeElementAt(i);
            }
        }
        // The camera follows the hero's final position for the frame, then checkClamp runs on it.
        tileMap.followPlayer(player.playerX, player.playerY, player.facingLeft);
        tileMap.checkClamp();
    }

    /**
     * Only attack states 10, 41, 25 and 12 hit; any other state ends the current attack and
     * empties struck.
     */
    void heroHits() {
        byte attack = player.state;
        if (attack != 10 && attack != 41 && attack != 25 && attack != 12) {
            struck.removeAllElements();
            return;
        }
        // The reach box is the hero's box widened by 30 toward the facing side: facing right at x
        // 270 with width 24 it covers 270 to 324, facing left it starts at 240.
        int reachX = player.facingLeft ? player.playerX - 30 : player.playerX;
        for (int i = 0; i < enemies.size(); i++) {
            HeroSprite enemy = (HeroSprite) enemies.elementAt(i);
            if (enemy.health > 0 && Renderer.rectsOverlap(reachX, player.playerY, player.playerWidth + 30, player.playerHeight, enemy.playerX, enemy.playerY, enemy.playerWidth, enemy.playerHeight)) {
                // State 10 calls tryDamage(false), state 12 tryDamage(true), and states 41 and 25
                // takeFallDamage.
                if (attack == 10) {
                    enemy.tryDamage(false);
                } else if (attack == 12) {
                    enemy.tryDamage(true);
                } else {
                    enemy.takeFallDamage();
                }
            }
        }
        for (int i = 0; i < creatures.size(); i++) {
            Creature creature = (Creature) creatures.elementAt(i);
            if (alive(creature) && !struck.contains(creature) && Renderer.rectsOverlap(reachX, player.playerY, player.playerWidth + 30, player.playerHeight, creature.playerX, creature.playerY, creature.playerWidth, creature.playerHeight)) {
                struck.addElement(creature);
                hitCreature(creature, false);
            }
        }
    }

    /**
     * Enemies and creatures hurt the hero by contact only while in state 10; a creature uses its
     * level as the attack value.
     */
    void enemyHits() {
        for (int i = 0; i < enemies.size(); i++) {
            HeroSprite enemy = (HeroSprite) enemies.elementAt(i);
            if (enemy.state == 10 && enemy.health > 0 && Renderer.spritesOverlap(enemy, player)) {
                player.takeDamage(enemy.attack, player.defense);
            }
        }
        for (int i = 0; i < creatures.size(); i++) {
            Creature creature = (Creature) creatures.elementAt(i);
            if (creature.state == 10 && alive(creature) && Renderer.spritesOverlap(creature, player)) {
                player.takeDamage(creature.level, player.defense);
            }
        }
        // The tile tested is one pixel below the middle of the hero's bottom edge.
        if (tileMap.isHazard(player.playerX + player.playerWidth / 2, player.playerY + 1)) {
            player.takeDamage(50, 20);
        }
    }

    /**
     * maxHealth holds the creature's current HP, so 0 or less means beaten; states 7 and 19 also
     * count as not alive.
     */
    static boolean alive(Creature creature) {
        return creature.maxHealth > 0 && creature.state != 7 && creature.state != 19;
    }

    // A creature's current HP is its maxHealth, its maximum is its timer.
    void hitCreature(Creature creature, boolean magic) {
        int damage;
        if (magic) {
            // Magic damage is magicAttack give or take an eighth, minus magicDefense: magicAttack
            // 40 gives 35 to 45 before the defence is taken off.
            damage = random(player.magicAttack - player.magicAttack / 8, player.magicAttack + player.magicAttack / 8) - creature.magicDefense;
        } else {
            damage = random(player.minAttack, player.maxAttack) - creature.defense;
        }
        // A hit always does at least 1, however high the defence.
        if (damage < 1) {
            damage = 1;
        }
        creature.maxHealth -= damage;
        lastHit = creature;
        // A kind 21 effect shows the damage number at the creature's top (y minus height); a kind
        // 5 effect appears 10 px right of x and 7 px above its bottom.
        spawnEffect(creature.playerX, creature.playerY - creature.playerHeight, (byte) 21, 0, 0, damage);
        spawnEffect(creature.playerX + 10, creature.playerY - 7, (byte) 5, 0, 0, 0);
    }

    // A shot is {x, y, attack, left, speed, dy, width, height, frame}, its y the bottom as for actors.
    void moveShots(Vector shots) {
        for (int i = shots.size() - 1; i >= 0; i--) {
            int[] shot = (int[]) shots.elementAt(i);
            // shot[3] equal to 1 moves the shot left by speed, any other value moves it right;
            // shot[5] is added to y every frame.
            shot[0] += shot[3] == 1 ? -shot[4] : shot[4];
            shot[1] += shot[5];
            // A shot is removed on its first hit or once it leaves the view; the loop runs
            // backwards so removal skips nothing.
            if (shotHits(shot, shots) || !Renderer.isInView(shot[0], shot[1], shot[6], shot[7], Renderer.ANCHOR_BOTTOM)) {
                shots.removeElementAt(i);
            }
        }
    }

    /**
     * The list is told apart by reference: an enemy shot can only hit the hero, while a player
     * shot hits the first live enemy it overlaps, else the first live creature, so one shot
     * damages one target.
     */
    boolean shotHits(int[] shot, Vector shots) {
        if (shots == enemyShots) {
            if (!overlapsPlayer(shot[0], shot[1], shot[6], shot[7])) {
                return false;
            }
            // Only enemy shots use their own attack value shot[2]; player shots hit through
            // tryDamage(true) or a magic hitCreature.
            player.takeDamage(shot[2], player.defense);
            return true;
        }
        for (int i = 0; i < enemies.size(); i++) {
            HeroSprite enemy = (HeroSprite) enemies.elementAt(i);
            if (enemy.health > 0 && Renderer.rectsOverlap(shot[0], shot[1], shot[6], shot[7], enemy.playerX, enemy.playerY, enemy.playerWidth, enemy.playerHeight)) {
                enemy.tryDamage(true);
                return true;
            }
        }
        for (int i = 0; i < creatures.size(); i++) {
            Creature creature = (Creature) creatures.elementAt(i);
            if (alive(creature) && Renderer.rectsOverlap(shot[0], shot[1], shot[6], shot[7], creature.playerX, creature.playerY, creature.playerWidth, creature.playerHeight)) {
                hitCreature(creature, true);
                return true;
            }
        }
        return false;
    }

    static void spawnEffect(int x, int y, byte kind, int flip, int frame, int value) {
        effects.addElement(new int[]{x, y, kind, flip, frame, value, 0});
    }

    static void spawnProjectile(int x, int y, int attack, boolean left, int speed, int dy, int width, int height, int frame, Vector shots) {
        shots.addElement(new int[]{x, y, attack, left ? 1 : 0, speed, dy, width, height, frame});
    }

    static void spawnItem(int x, int y, int id, int phase) {
        items.addElement(new int[]{x, y, id, phase});
    }

    /**
     * randomInt(100) gives 0 to 99, so 0 percent never passes and 100 percent always does.
     */
    static boolean chance(int percent) {
        return randomInt(100) < percent;
    }

    /**
     * Both ends are included: random(35, 45) gives one of 11 values; max must not be below min.
     */
    static int random(int min, int max) {
        return min + randomInt(max - min + 1);
    }

    static int randomInt(int n) {
        // The unsigned shift clears the sign bit so the remainder lies in 0 to n-1; n must be
        // positive, since n of 0 throws ArithmeticException.
        return (randomSource.nextInt() >>> 1) % n;
    }

    public void showDialog(int id) {
        // An id past the last line shows an empty dialog, which still needs fire to close.
        dialogText = id < dialogs.length ? dialogs[id] : "";
        inCutscene = true;
    }

    public boolean isBusy() {
        return inCutscene;
    }

    public boolean canInteract() {
        return npc != null && overlapsPlayer(npc[0], npc[1], npc[2], npc[3]);
    }

    public void interact() {
        // With progress 0 this shows dialog 0, sets bossUnlocked[0] to 1 and moves progress to 1;
        // from 9 on the same dialog repeats and nothing more unlocks.
        showDialog(progress);
        if (progress < 9) {
            bossUnlocked[progress] = 1;
            progress++;
        }
    }

    /**
     * On overlap the next level, door[4], loads at once within the caller's frame.
     */
    public boolean tryUseDoor() {
        if (door == null || !overlapsPlayer(door[0], door[1], door[2], door[3])) {
            return false;
        }
        loadLevel(door[4]);
        return true;
    }

    // An item id is its kind * 10 + its grade; a kind restores HP (0), MP (1) or both (2..4).
    public boolean tryUseItem() {
        // Only the first overlapping item is used, tested as a 16 by 16 box at its position.
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            if (overlapsPlayer(item[0], item[1], 16, 16)) {
                items.removeElementAt(i);
                int kind = item[2] / 10;
                // Grades 0 to 9 restore 1 to 10 tenths of the maximum: id 3 (kind 0, grade 3)
                // gives 40% of maxHealth in HP, id 19 fills MP only, id 29 fills both.
                int tenths = item[2] % 10 + 1;
                if (kind != 1) {
                    player.health = Math.min(player.maxHealth, player.health + player.maxHealth * tenths / 10);
                }
                if (kind != 0) {
                    player.magic = Math.min(player.maxMagic, player.magic + player.maxMagic * tenths / 10);
                }
                if (item[2] == 49) {
                    hasSpecial = true;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Hits every live enemy and creature inside the view once, enemies with tryDamage(true) and
     * creatures with a magic hit.
     */
    public void useSpecial() {
        hasSpecial = false;
        for (int i = 0; i < enemies.size(); i++) {
            HeroSprite enemy = (HeroSprite) enemies.elementAt(i);
            if (enemy.health > 0 && Renderer.isInView(enemy.playerX, enemy.playerY, enemy.playerWidth, enemy.playerHeight, Renderer.ANCHOR_BOTTOM)) {
                enemy.tryDamage(true);
            }
        }
        for (int i = 0; i < creatures.size(); i++) {
            Creature creature = (Creature) creatures.elementAt(i);
            if (alive(creature) && Renderer.isInView(creature.playerX, creature.playerY, creature.playerWidth, creature.playerHeight, Renderer.ANCHOR_BOTTOM)) {
                hitCreature(creature, true);
            }
        }
    }

    static boolean overlapsPlayer(int x, int y, int width, int height) {
        return Renderer.rectsOverlap(player.playerX, player.playerY, player.playerWidth, player.playerHeight, x, y, width, height);
    }

    // Rows are {x, y, kind, faceLeft, range, level}; a door is {x, y, width, height, next map}.
    public void loadLevel(int id) {
        stage = id;
        // Only level 0 starts the hero on solid ground.
        player.onSolidGround = id == 0;
        player.resetForLevel(id);
        tileMap.loadLevel(id);
        short[][] enemyRows = null;
        short[][] creatureRows = null;
        npc = null;
        // Doors chain the levels 0, 1, 11, 2, 6, 3, 4 and back to 0; level 1 also gets its
        // triggers after tileMap.loadLevel has run. A row such as {300, 167, 2, 1, 60, 1} places a
        // kind 2 enemy at x 300, y 167.
        switch (id) {
            case 0:
                track = 0;
                npc = new short[]{170, 270, 24, 36};
                door = new short[]{38, 224, 46, 40, 1};
                break;
            case 1:
                track = 1;
                tileMap.triggers = new short[][]{{850, 160, 0, 1, 0, 0}, {740, 250, 4, 0, 0, 0}};
                enemyRows = new short[][]{{300, 167, 2, 1, 60, 1}, {560, 167, 4, 0, 60, 1}, {1150, 167, 10, 1, 80, 1}, {1500, 167, 11, 1, 80, 2}};
                creatureRows = new short[][]{{1650, 170, 0, 1, 60, 1}};
                door = new short[]{1752, 167, 40, 48, 11};
                break;
            case 11:
                track = 1;
                enemyRows = new short[][]{{300, 167, 12, 0, 80, 1}, {620, 167, 13, 1, 60, 2}, {1150, 167, 14, 1, 60, 2}, {1550, 167, 20, 1, 80, 1}};
                creatureRows = new short[][]{{1350, 175, 1, 1, 60, 0}};
                door = new short[]{1752, 167, 40, 48, 2};
                break;
            case 2:
                track = 2;
                enemyRows = new short[][]{{300, 167, 15, 1, 60, 2}, {560, 167, 16, 1, 60, 2}, {900, 167, 19, 1, 80, 2}};
                creatureRows = new short[][]{{450, 170, 2, 1, 60, 1}};
                door = new short[]{1032, 167, 40, 48, 6};
                break;
            case 6:
                track = 3;
                enemyRows = new short[][]{{600, 479, 17, 1, 60, 3}, {760, 479, 18, 1, 60, 3}, {840, 479, 22, 1, 60, 2}};
                door = new short[]{912, 479, 40, 48, 3};
                break;
            case 3:
                track = 4;
                enemyRows = new short[][]{{300, 167, 21, 1, 60, 3}};
                door = new short[]{432, 167, 40, 48, 4};
                break;
            case 4:
                track = 4;
                enemyRows = new short[][]{{300, 167, 9, 1, 60, 3}};
                door = new short[]{432, 167, 40, 48, 0};
                break;
        }
        // Actors are rebuilt from the rows, and shots, items, effects, struck and lastHit are all
        // cleared so nothing from the previous level stays.
        enemies.removeAllElements();
        for (int i = 0; enemyRows != null && i < enemyRows.length; i++) {
            HeroSprite enemy = new HeroSprite(this);
            enemy.restore(enemyRows[i]);
            enemies.addElement(enemy);
        }
        creatures.removeAllElements();
        if (creatureRows != null) {
            // kj_long1..3 stand in for the three creature sheets: nothing else draws them
            Renderer.sliceTiles(50, Creature.kind0Rects, 4);
            Renderer.sliceTiles(51, Creature.kind1Rects, 5);
            Renderer.sliceTiles(52, Creature.kind2Rects, 6);
            for (int i = 0; i < creatureRows.length; i++) {
                Creature creature = new Creature(this);
                creature.applyParams(creatureRows[i]);
                creatures.addElement(creature);
            }
        }
        enemyShots.removeAllElements();
        playerShots.removeAllElements();
        items.removeAllElements();
        effects.removeAllElements();
        struck.removeAllElements();
        lastHit = null;
        // Music starts after the whole level is set up, with the track chosen in the switch.
        MusicPlayer.play(track);
    }

    // Keys for the screen on show: the dialog, the menu, the status screen or game over.
    void screenKey(int keyCode) {
        // 53 is Canvas.KEY_NUM5; 50 and 56 below are KEY_NUM2 and KEY_NUM8.
        boolean fire = keyCode == 53 || keyCode == -5;
        switch (GameStatus.mode) {
            case 3:
                if (keyCode == 50 || keyCode == -1) {
                    // Adding 2 modulo 3 moves up with wrap-around: from 0 it goes to 2.
                    menuIndex = (menuIndex + 2) % 3;
                } else if (keyCode == 56 || keyCode == -2) {
                    menuIndex = (menuIndex + 1) % 3;
                } else if (fire) {
                    menuSelect();
                }
                break;
            case 7:
                // Mode 7 reaches here only while a dialog shows, so fire closes it and play
                // resumes.
                if (fire) {
                    inCutscene = false;
                    dialogText = null;
                }
                break;
            case 15:
                if (fire) {
                    GameStatus.setState((byte) 7);
                    // Game over restarts the current stage with everything reloaded.
                    loadLevel(stage);
                }
                break;
            case 23:
                // Any key leaves the status screen.
                GameStatus.setState((byte) 7);
                break;
        }
    }

    void menuSelect() {
        switch (menuIndex) {
            case 0:
                GameStatus.setState((byte) 7);
                if (stage < 0) {
                    loadLevel(0);
                } else {
                    MusicPlayer.play(track);
                }
                break;
            case 1:
                MusicPlayer.musicEnabled = !MusicPlayer.musicEnabled;
                if (MusicPlayer.musicEnabled) {
                    MusicPlayer.play(0);
                } else {
                    MusicPlayer.stopAll();
                }
                break;
            case 2:
                // After notifyDestroyed, clearing midlet lets run finish its loop.
                MusicPlayer.closeAll();
                midlet.notifyDestroyed();
                midlet = null;
                break;
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        // The whole 240 by 320 screen is cleared black before any mode draws.
        g.fillRect(0, 0, 240, 320);
        switch (GameStatus.mode) {
            case 3:
                drawLines(g, "Menu", new String[]{"Continue", MusicPlayer.musicEnabled ? "Music: on" : "Music: off", "Exit"}, menuIndex);
                break;
            case 15:
                drawLines(g, "Game over", new String[]{"5: try again"}, -1);
                break;
            case 23:
                drawLines(g, "Status", new String[]{"Level " + player.level, "HP " + player.health + "/" + player.maxHealth,
                        "MP " + player.magic + "/" + player.maxMagic, "Attack " + player.minAttack + "-" + player.maxAttack,
                        "Defence " + player.defense, "Experience " + player.experience + "/" + player.nextLevelExperience, "Kills " + killCount}, -1);
                break;
            case 7:
                paintLevel(g);
                break;
        }
    }

    /**
     * The title sits at y 60 and lines every 22 px from y 100; the selected line is yellow and
     * wrapped in arrows, and -1 selects none.
     */
    void drawLines(Graphics g, String title, String[] lines, int selected) {
        g.setColor(0xFFFF00);
        g.drawString(title, 120, 60, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < lines.length; i++) {
            g.setColor(i == selected ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(i == selected ? "> " + lines[i] + " <" : lines[i], 120, 100 + i * 22, Graphics.TOP | Graphics.HCENTER);
        }
    }

    void paintLevel(Graphics g) {
        // Translating by the camera lets every sprite be queued in world coordinates.
        g.translate(-TileMapView.cameraX, -TileMapView.cameraY);
        tileMap.paint(g);
        if (npc != null) {
            Renderer.addImageSprite(68, npc[0], npc[1], Renderer.ANCHOR_BOTTOM, (byte) 0, 20);
        }
        // The door picture is skipped on level 0.
        if (door != null && stage != 0) {
            Renderer.addImageSprite(16, door[0], door[1], Renderer.ANCHOR_BOTTOM, (byte) 0, 15);
        }
        for (int i = 0; i < items.size(); i++) {
            int[] item = (int[]) items.elementAt(i);
            // The bob alternates between 0 and 2 px every three frames.
            int bob = (frameCount + item[3]) / 3 % 2 * 2;
            // Image 37 is a grid of 16 px cells, column grade and row kind: id 29 takes the cell
            // at x 144, y 32.
            Renderer.addImageRegionSprite(37, item[0], item[1] - bob, item[2] % 10 * 16, item[2] / 10 * 16, 16, 16, Renderer.ANCHOR_BOTTOM, (byte) 0, 19);
        }
        drawShots(enemyShots, 22);
        drawShots(playerShots, 26);
        for (int i = 0; i < effects.size(); i++) {
            int[] effect = (int[]) effects.elementAt(i);
            if (effect[2] == 21) {
                Renderer.addTextItem((byte) 4, String.valueOf(effect[5]), effect[0], effect[1] - effect[6] * 3, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFF00, 50);
            } else {
                Renderer.addImageSprite(effect[2] == 1 ? 19 : effect[2] == 5 ? 33 : effect[2] == 8 ? 14 : 90, effect[0], effect[1], Renderer.ANCHOR_BOTTOM, (byte) effect[3], 40);
            }
        }
        // Creatures and the last hit's bars are hidden while a dialog shows.
        for (int i = 0; i < creatures.size() && !inCutscene; i++) {
            ((Creature) creatures.elementAt(i)).render();
        }
        if (lastHit != null && alive(lastHit) && !inCutscene) {
            Creature.drawHealthBars(lastHit);
        }
        for (int i = 0; i < enemies.size(); i++) {
            ((HeroSprite) enemies.elementAt(i)).drawSprite();
        }
        player.drawSprite();
        // All queued sprites are painted here by depth, from the door at 15 up to damage numbers
        // at 50.
        flushQueue(g);
        // Undoing the translation puts the HUD and the dialog box back in screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setColor(0x400000);
        g.fillRect(4, 4, 80, 6);
        g.fillRect(4, 12, 80, 6);
        g.setColor(0xFF2020);
        // The bar is 80 px at full: 30 HP of 120 fills 20 px; negative HP shows empty, and
        // maxHealth must be above 0.
        g.fillRect(4, 4, 80 * Math.max(player.health, 0) / player.maxHealth, 6);
        g.setColor(0x2060FF);
        g.fillRect(4, 12, 80 * Math.max(player.magic, 0) / player.maxMagic, 6);
        if (dialogText != null) {
            g.setColor(0x202040);
            g.fillRect(4, 250, 232, 66);
            g.setColor(0xFFFFFF);
            g.drawRect(4, 250, 232, 66);
            String rest = dialogText;
            for (int y = 254; rest.length() > 0; y += g.getFont().getHeight()) {
                int end = rest.length();
                // Each line is cut back to its last space while wider than 222 px, the box's inner
                // width; a part with no space loses one char at a time.
                while (g.getFont().stringWidth(rest.substring(0, end)) > 222) {
                    int space = rest.lastIndexOf(' ', end - 1);
                    end = space > 0 ? space : end - 1;
                }
                g.drawString(rest.substring(0, end), 9, y, Graphics.TOP | Graphics.LEFT);
                // Trimming keeps the next line from starting with the space it was cut at.
                rest = rest.substring(end).trim();
            }
        }
    }

    void drawShots(Vector shots, int image) {
        for (int i = 0; i < shots.size(); i++) {
            int[] shot = (int[]) shots.elementAt(i);
            // shot[8] selects the frame by column in a strip of shot-wide frames, and shot[3]
            // flips the picture for left-moving shots.
            Renderer.addImageRegionSprite(image, shot[0], shot[1], shot[8] * shot[6], 0, shot[6], shot[7], Renderer.ANCHOR_BOTTOM, (byte) shot[3], 30);
        }
    }

    // Paints the Renderer queue in rising depth, keeping the order of equal depths.
    static void flushQueue(Graphics g) {
        // Insertion sort of the queue indices in place; the strict greater-than leaves entries of
        // equal depth in the order they were queued.
        int[] order = Renderer.queueOrder;
        for (int i = 1; i < Renderer.queueCount; i++) {
            int entry = order[i];
            int j = i - 1;
            for (; j >= 0 && Renderer.depth[order[j]] > Renderer.depth[entry]; j--) {
                order[j + 1] = order[j];
            }
            order[j + 1] = entry;
        }
        for (int i = 0; i < Renderer.queueCount; i++) {
            Renderer.paintEntry(g, order[i]);
        }
        // Resetting the count empties the queue for the next frame; entries queued outside a paint
        // wait for the next flush.
        Renderer.queueCount = 0;
    }
}
