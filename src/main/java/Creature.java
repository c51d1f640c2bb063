/**
 * Runs one enemy of kind 0, 1 or 2: applyParams sets its position, stats and start state, then
 * each call of updateFrame picks an animation frame from a per-state table and runs a movement
 * routine, and render draws the frame's parts from a per-kind rectangle table. updateChase drives
 * kinds 0 and 2, updateAi drives kind 1, and both step position through moveHorizontally against
 * the shared game's tile map. dirX serves as the step counter for each state; setState zeroes it,
 * and every frame table is indexed from that zero. updateFrame must run before render on each
 * frame, because render shifts drawX for kind 0 and relies on updateFrame having rebuilt it.
 */
public final class Creature extends ActorState {
    public static final byte GRAVITY = -5;
    /**
     * Shared by every creature and set only by the first constructor call. moveHorizontally and
     * updateFrame read the tile map, player, frame count and item spawner through it.
     */
    static Game game;
    /**
     * Index into the current kind's part table, chosen by updateFrame and read by render. It keeps
     * its last value in states whose frame switch has no case.
     */
    byte frame;
    byte pendingState;
    boolean active;
    boolean attacking;
    static byte[][] frameDataLeft = new byte[12][];
    static byte[][] frameDataRight = new byte[12][];
    /**
     * Only columns 2 and 3 are read, as the width and height given to addImageRegionSprite. The
     * row index is the part number taken from drawAttackFrames' tables, drawn as image 900 plus
     * that number.
     */
    static byte[][] kind2Rects = new byte[][]{
            {0, 0, 15, 29},
            {15, 0, 20, 22},
            {35, 0, 28, 16},
            {36, 16, 24, 12},
            {50, 29, 11, 10},
            {63, 0, 13, 25},
            {0, 29, 9, 10},
            {11, 29, 9, 10},
            {22, 29, 3, 10},
            {27, 29, 5, 10},
            {34, 30, 9, 9},
            {45, 32, 3, 7},
            {63, 27, 6, 12},
            {71, 28, 4, 11}
    };
    /**
     * Rows are selected by the part numbers in drawMoveFrames and drawn as image 750 plus the row
     * index. Columns 2 and 3 give the drawn width and height.
     */
    static byte[][] kind1Rects = new byte[][]{
            {0, 0, 24, 36},
            {24, 0, 30, 23},
            {26, 23, 24, 13},
            {35, 36, 23, 4},
            {0, 37, 13, 11},
            {13, 37, 7, 11},
            {20, 37, 8, 3},
            {20, 40, 14, 5},
            {21, 45, 14, 3},
            {36, 40, 15, 8},
            {58, 34, 3, 14},
            {52, 41, 4, 5},
            {61, 34, 10, 12},
            {54, 0, 16, 13},
            {54, 13, 17, 12},
            {54, 25, 16, 9}
    };
    /**
     * Holds the facing set by applyParams from the spawn data.
     */
    boolean lastFacing;
    /**
     * Rows are selected by the part numbers in drawSprites and drawn as image 600 plus the row
     * index. Columns 2 and 3 give the drawn width and height.
     */
    static byte[][] kind0Rects = new byte[][]{
            {0, 0, 19, 16},
            {20, 0, 41, 19},
            {61, 0, 20, 18},
            {82, 0, 11, 21},
            {0, 16, 15, 20},
            {15, 17, 14, 15},
            {29, 20, 14, 22},
            {44, 20, 20, 17},
            {66, 19, 11, 17},
            {77, 22, 16, 15},
            {0, 37, 14, 22},
            {15, 33, 13, 26},
            {29, 44, 6, 13},
            {35, 44, 8, 14},
            {43, 37, 50, 6},
            {43, 43, 26, 10},
            {69, 43, 24, 11},
            {45, 54, 46, 4},
            {0, 59, 47, 12},
            {48, 58, 11, 12},
            {60, 58, 12, 10},
            {74, 59, 16, 9},
            {0, 71, 14, 10},
            {15, 71, 11, 9},
            {27, 71, 14, 9},
            {41, 71, 16, 9},
            {58, 72, 10, 8},
            {69, 69, 14, 8},
            {0, 81, 10, 9},
            {11, 81, 10, 9},
            {22, 80, 9, 10},
            {32, 82, 10, 8},
            {43, 80, 12, 10},
            {55, 83, 9, 6},
            {69, 43, 13, 10},
            {82, 43, 11, 11}
    };
    byte mode = (byte) 0;
    /**
     * Incremented once per AI call. updateAi waits for it to reach 30 in state 9, and updateAttack
     * needs it above 20 before it attacks again.
     */
    int tick = 0;
    /**
     * In updateChase it limits attacks to one per patrol leg. An attack clears it, and turning at
     * a patrol edge or finishing state 17 sets it again.
     */
    boolean ready = true;

    /**
     * Only the first Game passed in is stored; any later one is ignored, so all creatures share
     * that first instance.
     */
    public Creature(Game newGame) {
        if (game == null) {
            game = newGame;
        }
    }

    /**
     * Draws a 40-pixel bar and then, over it, a filled bar scaled by maxHealth over timer with
     * integer division. For example, timer 80 and maxHealth 40 give (40*40)/80 = 20 pixels.
     */
    public static final void drawHealthBars(ActorState params) {
        Renderer.addBoolShape((byte) 1, TileMapView.cameraX, TileMapView.cameraY + 200, 40, 5, true, 36, 16711680, 60);
        Renderer.addBoolShape((byte) 1, TileMapView.cameraX, TileMapView.cameraY + 200, (params.maxHealth * 40) / params.timer, 5, true, 36, 16776960, 61);
    }

    /**
     * Expects at least six entries: x, y, kind, a facing flag where any nonzero value means left,
     * the patrol range, and the difficulty. The spawn point becomes the home position that
     * updateChase patrols from.
     */
    public void applyParams(short[] sParam) {
        playerX = sParam[0];
        playerY = sParam[1];
        kind = (byte) sParam[2];
        if (sParam[3] == 0) {
            facingLeft = false;
        } else {
            facingLeft = true;
        }
        lastFacing = facingLeft;
        patrolRange = sParam[4];
        // Assigning state directly skips the dirX reset. Kinds 0 to 2 then call setState(21),
        // which also zeroes dirX, and kind 3 instead starts in state 9.
        state = 21;
        homeX = (short) playerX;
        homeY = (short) playerY;
        attacking = false;
        // Stats must be set before the switch so that kind 5's attack of 50 overwrites the diff*10
        // value.
        setDifficulty(sParam[5]);
        switch (kind) {
            case 0:
                setState((byte) 21);
                walkStep = 2;
                break;
            case 1:
                setState((byte) 21);
                walkStep = 5;
                break;
            case 2:
                setState((byte) 21);
                walkStep = 2;
                break;
            case 3:
                setState((byte) 9);
                walkStep = 5;
                break;
            case 4:
                walkStep = 2;
                break;
            case 5:
                walkStep = 5;
                attack = 50;
                break;
        }
        // Starts the creature at full value. render switches the creature to state 7 once this
        // drops to zero or below.
        maxHealth = timer;
    }

    /**
     * Every stat is linear in diff. For example, diff 2 gives timer 80, maxMagic 80, attack 20,
     * defense 20, level 74, magicDefense 20 and experience 10.
     */
    public void setDifficulty(int diff) {
        timer = diff * 10 + 60;
        maxMagic = diff * 10 + 60;
        attack = diff * 10;
        defense = diff * 10;
        level = (diff * 12) + 50;
        this.magicDefense = diff * 10;
        experience = diff * 5;
    }

    /**
     * Zeroing dirX on every change is what lets each state index its frame array from the first
     * entry. Code that writes state directly keeps the old counter.
     */
    public void setState(byte newState) {
        dirX = 0;
        state = newState;
        if (state == (byte) 7) {
            switch (kind) {
                default:
                    break;
            }
        }
    }

    /**
     * Probes the leading edge: x plus velocity, plus the width when moving right or standing
     * still. For example, x 100, width 24 and velocity 4 probe x 128. If isPassable holds at the
     * actor's y, or isFree fails 12 pixels higher, the actor only reverses facing and does not
     * move this call. Otherwise it moves by the velocity.
     */
    public static void moveHorizontally(ActorState actor, int velocity, int state) {
        if (game.tileMap.isPassable(actor.playerX + velocity + (velocity < 0 ? 0 : actor.playerWidth), actor.playerY)) {
            actor.facingLeft = actor.facingLeft ? false : true;
        } else if (game.tileMap.isFree(actor.playerX + velocity + (velocity < 0 ? 0 : actor.playerWidth), actor.playerY - 12)) {
            actor.playerX += velocity;
        } else {
            actor.facingLeft = actor.facingLeft ? false : true;
        }
    }

    /**
     * Movement for kind 1. It does nothing once maxHealth is zero or below, so death animations in
     * updateFrame play without movement. In states 10 and 21 it walks 4 pixels per call in the
     * facing direction. State 9 waits for the tick count.
     */
    public void updateAi(ActorState actor, ActorState hero, int rangeX) {
        if (maxHealth <= 0) {
            return;
        }
        // Both positions are horizontal centres, x plus half the width, so the facing tests
        // compare middles rather than left edges.
        int deltaX = actor.playerX + (actor.playerWidth / 2);
        int heroX = hero.playerX + (hero.playerWidth / 2);
        this.tick++;
        int direction;
        switch (actor.state) {
            case (byte) 9:
                // The tick counts from its last reset, so a creature entering state 9 with tick 0
                // switches to state 10 on its 30th call.
                if (this.tick >= 30) {
                    this.tick = 0;
                    setState((byte) 10);
                    return;
                }
                return;
            case (byte) 10:
                if (facingLeft) {
                    direction = -4;
                } else {
                    direction = 4;
                }
                moveHorizontally(this, direction, 0);
                return;
            case (byte) 17:
                // This state does not advance dirX itself. For kind 1, updateFrame's state 17 case
                // raises it: on the call where it reaches 4 the creature turns toward the hero,
                // and on the next call updateFrame reaches 5 and returns it to state 21.
                if (this.dirX != (byte) 4) {
                    return;
                }
                if (deltaX > heroX) {
                    actor.facingLeft = true;
                    return;
                } else {
                    actor.facingLeft = false;
                    return;
                }
            case (byte) 21:
                if (facingLeft) {
                    direction = -4;
                } else {
                    direction = 4;
                }
                moveHorizontally(this, direction, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Movement for kinds 0 and 2, called with reach 60 and 80. State 21 patrols and may start an
     * attack (state 10), and state 17 counts four calls and then resumes the patrol facing the
     * hero. It returns at once when maxHealth is zero or below.
     */
    public void updateChase(ActorState actor, ActorState hero, int dist) {
        if (maxHealth <= 0) {
            return;
        }
        int diffX = actor.playerX + (actor.playerWidth / 2);
        int heroX = hero.playerX + (hero.playerWidth / 2);
        this.tick++;
        switch (actor.state) {
            case (byte) 17:
                // updateFrame's kind 0 and kind 2 tables have no state 17 case, so this is the
                // only place the counter advances. setState(21) resets it afterwards.
                this.dirX++;
                if (this.dirX != (byte) 4) {
                    return;
                }
                this.ready = true;
                if (diffX > heroX) {
                    actor.facingLeft = true;
                } else {
                    actor.facingLeft = false;
                }
                setState((byte) 21);
                return;
            case (byte) 21:
                // The hero's centre must lie between homeX minus patrolRange and homeX plus
                // patrolRange plus 30, and within 10 pixels vertically. The creature must be
                // ready, and the centre distance must be below dist. For example, with homeX 100,
                // range 50 and dist 60, a hero at 175 qualifies, and a creature centred at 140
                // facing right attacks because the gap of 35 is under 60.
                if (heroX <= (actor.homeX + actor.patrolRange) + 30 && heroX >= actor.homeX - actor.patrolRange && hero.playerY >= (actor.playerY - 10) && hero.playerY <= (actor.playerY + 10) && this.ready && Math.abs(diffX - heroX) < dist) {
                    // The attack starts only when the hero is in front. Otherwise control falls
                    // through to normal patrol movement below.
                    if (facingLeft && diffX > heroX) {
                        setState((byte) 10);
                        this.ready = false;
                        return;
                    } else if (!facingLeft && diffX < heroX) {
                        this.ready = false;
                        setState((byte) 10);
                        return;
                    }
                }
                // The patrol runs from homeX, not homeX minus the range, to homeX plus
                // patrolRange, and is compared against the creature's centre. A turn uses up the
                // call without moving and re-arms ready.
                if (actor.facingLeft) {
                    if (diffX < this.homeX) {
                        actor.facingLeft = false;
                        this.ready = true;
                        return;
                    }
                    // walkStep comes from applyParams as 2 or 5. moveHorizontally may also flip
                    // facing at a wall, which makes the patrol turn early.
                    moveHorizontally(this, -actor.walkStep, 0);
                    return;
                } else if (diffX > (this.homeX + this.patrolRange)) {
                    actor.facingLeft = true;
                    this.ready = true;
                    return;
                } else {
                    moveHorizontally(this, actor.walkStep, 0);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Unlike updateChase, state 21 here moves by walkStep without tile checks and is bounded by
     * the camera instead of the home range. Reaching an edge flips facing and enters state 22,
     * which only lines up vertically with the hero; this method has no path out of state 22.
     */
    public void updateAttack(ActorState actor, ActorState hero, int dist) {
        if (maxHealth <= 0) {
            return;
        }
        int deltaX = actor.playerX + (actor.playerWidth / 2);
        int heroX = hero.playerX + (hero.playerWidth / 2);
        this.tick++;
        switch (actor.state) {
            case (byte) 9:
                this.dirX++;
                if (this.dirX == (byte) 6) {
                    // Setting tick to 20 means the next call increments it to 21, which passes the
                    // tick > 20 test in state 21. This lets the creature attack straight after
                    // turning.
                    this.tick = 20;
                    if (deltaX > heroX) {
                        actor.facingLeft = true;
                    } else {
                        actor.facingLeft = false;
                    }
                    setState((byte) 21);
                    return;
                }
                return;
            case (byte) 17:
                // State 9 is chosen when the hero faces away from the creature: the creature is
                // right of a hero facing left, or strictly left of a hero facing right. Every
                // other case, including equal centres, goes to state 21.
                if (deltaX > heroX && hero.facingLeft) {
                    setState((byte) 9);
                    return;
                } else if (deltaX >= heroX || hero.facingLeft) {
                    setState((byte) 21);
                    return;
                } else {
                    setState((byte) 9);
                    return;
                }
            case (byte) 21:
                // This check uses the plain ±patrolRange window around homeX, without the extra 30
                // that updateChase allows. Resetting tick to 0 means at least 21 more calls must
                // pass before the next attack.
                if (heroX <= actor.homeX + actor.patrolRange && heroX >= actor.homeX - actor.patrolRange && hero.playerY >= (actor.playerY - 10) && hero.playerY <= (actor.playerY + 10) && Math.abs(deltaX - heroX) < dist && ((this.facingLeft && deltaX > heroX) || (!facingLeft && deltaX < heroX)) && this.tick > 20) {
                    setState((byte) 10);
                    this.tick = 0;
                    return;
                } else if (actor.facingLeft) {
                    if (deltaX < TileMapView.cameraX) {
                        actor.facingLeft = false;
                        setState((byte) 22);
                        return;
                    }
                    actor.playerX -= actor.walkStep;
                    return;
                } else if (deltaX > TileMapView.cameraX + 240 - 39) {
                    actor.facingLeft = true;
                    setState((byte) 22);
                    return;
                } else {
                    actor.playerX += actor.walkStep;
                    return;
                }
            case (byte) 22:
                // Closes the vertical gap 10 pixels per call and then snaps. For example, hero y
                // 100 and creature y 125 go 115, 105, then 100.
                if (Math.abs(hero.playerY - actor.playerY) < 10) {
                    actor.playerY = hero.playerY;
                    return;
                } else if (actor.playerY - hero.playerY > 10) {
                    actor.playerY -= 10;
                    return;
                } else {
                    actor.playerY += 10;
                    return;
                }
            default:
                return;
        }
    }

    /**
     * drawX and drawY are rebuilt from zero on every call, so any shift render applied last frame
     * does not accumulate. Each case looks up its frame at the current dirX, advances dirX, and
     * either loops or switches state at the table's end.
     */
    public void updateFrame() {
        this.drawX = 0;
        this.drawY = 0;
        switch (kind) {
            case (byte) 0:
                switch (state) {
                    case (byte) 7: {
                        byte[] frames = new byte[]{7, 8, 9, 10, 11, 10, 11, 12, 12, 12, 12, 12, 12};
                        this.frame = frames[this.dirX];
                        this.dirX++;
                        if (this.dirX == frames.length) {
                            setState((byte) 19);
                            // The reward is granted exactly once, because state 19 has no case
                            // here and render stops drawing it. The item arguments are taken from
                            // the game's frame count modulo 50 and modulo 4.
                            game.player.experience += this.experience;
                            game.spawnItem(this.playerX, this.playerY, game.frameCount % 50, game.frameCount % 4);
                        }
                        break;
                    }
                    case (byte) 10: {
                        byte[] frames = new byte[]{3, 4, 5, 6, 3};
                        this.frame = frames[this.dirX];
                        this.dirX++;
                        if (this.dirX == frames.length) {
                            setState((byte) 21);
                        }
                        break;
                    }
                    case (byte) 21: {
                        byte[] frames = new byte[]{0, 1, 2, 3};
                        this.frame = frames[this.dirX];
                        this.dirX++;
                        if (this.dirX == frames.length) {
                            this.dirX = 0;
                        }
                        break;
                    }
                }
                // For kinds 0 and 2 the movement runs after frame selection, so the drawn position
                // includes this call's step.
                updateChase(this, game.player, 60);
                this.drawX = this.playerX;
                this.drawY = this.playerY;
                return;
            case (byte) 1:
                switch (state) {
                    case (byte) 7: {
                        byte[] frames = new byte[]{0, 4, 4, 5, 5, 6, 6, 7, 7, 7, 7};
                        this.frame = frames[this.dirX];
                        byte[] shifts;
                        if (this.facingLeft) {
                            // The per-step x shifts move the body during the collapse and differ
                            // by facing. Their index follows the same dirX as the frame table, so
                            // both arrays keep 11 entries.
                            shifts = new byte[]{3, 0, 0, -7, 0, 0, 0, 0, 0, 0, 0};
                        } else {
                            shifts = new byte[]{0, 6, 0, 1, 0, -1, 0, 0, 0, 0, 0};
                        }
                        this.playerX += shifts[this.dirX];
                        this.dirX++;
                        if (this.dirX == frames.length) {
                            setState((byte) 35);
                            // Kind 1 does not end in state 19. After the 11 steps it sits in state
                            // 35 with its value restored, so render does not restart state 7.
                            this.maxHealth = this.timer;
                        }
                        this.drawX = this.playerX;
                        this.drawY = this.playerY;
                        break;
                    }
                    // Only the counter advances here. Reaching 5 resumes walking, and updateAi
                    // uses the value 4 on the call before that to turn toward the hero.
                    case (byte) 17:
                        this.dirX++;
                        if (this.dirX == (byte) 5) {
                            setState((byte) 21);
                        }
                        this.drawX = this.playerX;
                        this.drawY = this.playerY;
                        break;
                    case (byte) 21: {
                        byte[] frames = new byte[]{1, 2, 3};
                        this.frame = frames[this.dirX];
                        // step offsets are not applied in this state
                        if (this.facingLeft) {
                            byte[] shifts = new byte[]{-5, 2, -2, 0};
                        } else {
                            byte[] shifts = new byte[]{0, 2, 0, 2};
                        }
                        this.dirX++;
                        if (this.dirX == frames.length) {
                            this.dirX = 0;
                        }
                        this.drawX = this.playerX;
                        this.drawY = this.playerY;
                        break;
                    }
                    case (byte) 35:
                        this.frame = (byte) 7;
                        this.dirX++;
                        // Holds frame 7 for 50 calls, then plays the collapse frames in reverse in
                        // state 36, ending on frame 0 before walking again.
                        if (this.dirX == 50) {
                            setState((byte) 36);
                        }
                        this.drawX = this.playerX;
                        this.drawY = this.playerY;
                        break;
                    case (byte) 36: {
                        byte[] frames = new byte[]{7, 6, 6, 5, 5, 4, 4, 0};
                        this.frame = frames[this.dirX];
                        // step offsets are not applied in this state
                        if (this.facingLeft) {
                            byte[] shifts = new byte[]{0, 0, 0, 0, -7, 0, 0, 3};
                        } else {
                            byte[] shifts = new byte[]{0, 0, -1, 0, 1, 0, 6, 0};
                        }
                        this.dirX++;
                        if (this.dirX == frames.length) {
                            setState((byte) 21);
                        }
                        this.drawX = this.playerX;
                        this.drawY = this.playerY;
                        break;
                    }
                }
                // For kind 1, drawX was already set inside the state case, so the drawn position
                // trails the step made by this call by one frame.
                updateAi(this, game.player, 80);
                break;
            case (byte) 2:
                switch (state) {
                    case (byte) 7:
                        // Kind 2 skips any death animation. setState(19) zeroes the counter just
                        // advanced, and render stops drawing it from then on.
                        this.dirX++;
                        setState((byte) 19);
                        break;
                    case (byte) 10: {
                        byte[] frames = new byte[]{3, 3, 4, 4, 5, 5, 5, 5, 5};
                        this.frame = frames[this.dirX];
                        byte[] shifts;
                        if (this.facingLeft) {
                            shifts = new byte[]{0, 0, -2, 0, -8, 0, 0, 0, 0};
                        } else {
                            shifts = new byte[]{0, 0, 2, 0, 0, 0, 0, 0, 0};
                        }
                        // Shifts are applied before dirX advances, so entry i moves the body on
                        // the step that shows frame i.
                        this.playerX += shifts[this.dirX];
                        this.dirX++;
                        if (this.dirX == frames.length) {
                            setState((byte) 21);
                        }
                        break;
                    }
                    case (byte) 21: {
                        byte[] frames = new byte[]{0, 1, 0, 2};
                        this.frame = frames[this.dirX];
                        this.dirX++;
                        if (this.dirX == frames.length) {
                            this.dirX = 0;
                        }
                        break;
                    }
                }
                updateChase(this, game.player, 80);
                // drawX was zeroed at the top of this method and is not touched in between, so
                // this leaves it equal to playerX.
                this.drawX += this.playerX;
                this.drawY = this.playerY;
                break;
        }
    }

    /**
     * Damage applied anywhere else starts the death state here on the next render. Creatures in
     * state 19 draw nothing, and kinds outside 0 to 2 set no size and draw nothing.
     */
    public void render() {
        if (this.state == (byte) 19) {
            return;
        }
        if (this.maxHealth <= 0 && this.state != (byte) 7 && this.state != (byte) 19) {
            setState((byte) 7);
        }
        // setFrameSize fills these for kind 0 only. The other kinds leave them at zero.
        this.posPrevX = 0;
        this.posPrevY = 0;
        switch (this.kind) {
            case (byte) 0:
                setFrameSize(this.frame);
                // For example, frame 4 sets posPrevX 39 and posPrevY 8, so the sprite moves 8
                // pixels left when facing left and 39 when facing right. This is why updateFrame
                // must reset drawX before each render.
                this.drawX += this.facingLeft ? -this.posPrevY : -this.posPrevX;
                drawSprites(this.drawX, this.drawY, this.frame, this.facingLeft);
                break;
            case (byte) 1:
                setStanceSize(this.frame);
                drawMoveFrames(this.drawX, this.drawY, this.frame, this.facingLeft);
                break;
            case (byte) 2:
                setCrouchSize(this.frame);
                drawAttackFrames(this.drawX, this.drawY, this.frame, this.facingLeft);
                break;
            default:
                break;
        }
    }

    // Each part takes five bytes: image index, x offset when facing left, y offset, x offset otherwise, flip flag.
    private void drawSprites(int x, int y, int frame, boolean facingLeft) {
        byte[] parts = null;
        switch (frame) {
            case 0:
                parts = new byte[]{0, (byte) 12, (byte) -29, (byte) 10, 0, (byte) 8, (byte) 22, (byte) -20, (byte) 8, 0, (byte) 27, (byte) 8, (byte) -16, (byte) 19, 0, (byte) 13, (byte) 4, (byte) -24, (byte) 29, 0, (byte) 12, 0, (byte) -38, (byte) 35, 0, (byte) 35, (byte) 22, (byte) -9, (byte) 8, 0, (byte) 29, (byte) 13, 0, (byte) 18, 0, (byte) 24, (byte) 27, 0, 0, 0};
                break;
            case 1:
                parts = new byte[]{0, (byte) 12, (byte) -31, (byte) 4, 0, (byte) 8, (byte) 22, (byte) -22, (byte) 2, 0, (byte) 27, (byte) 8, (byte) -18, (byte) 13, 0, (byte) 13, (byte) 4, (byte) -26, (byte) 23, 0, (byte) 12, 0, (byte) -40, (byte) 29, 0, (byte) 6, (byte) 21, 0, 0, 0};
                break;
            case 2:
                parts = new byte[]{0, (byte) 12, (byte) -29, (byte) 10, 0, (byte) 8, (byte) 22, (byte) -20, (byte) 8, 0, (byte) 27, (byte) 8, (byte) -16, (byte) 19, 0, (byte) 13, (byte) 4, (byte) -24, (byte) 29, 0, (byte) 12, 0, (byte) -38, (byte) 35, 0, (byte) 32, (byte) 20, (byte) -10, (byte) 9, 0, (byte) 30, (byte) 13, 0, (byte) 19, 0, (byte) 22, (byte) 27, 0, 0, 0};
                break;
            case 3:
                parts = new byte[]{0, (byte) 12, (byte) -31, (byte) 3, 0, (byte) 8, (byte) 22, (byte) -22, (byte) 1, 0, (byte) 27, (byte) 8, (byte) -18, (byte) 12, 0, (byte) 13, (byte) 4, (byte) -26, (byte) 22, 0, (byte) 12, 0, (byte) -40, (byte) 28, 0, (byte) 10, (byte) 20, 0, 0, 0};
                break;
            case 4:
                parts = new byte[]{0, (byte) 4, (byte) -27, (byte) 48, 0, (byte) 11, (byte) 16, (byte) -9, (byte) 42, 0, (byte) 25, 0, (byte) -22, (byte) 55, 0, (byte) 9, (byte) 29, (byte) -14, (byte) 26, 0, (byte) 15, (byte) 45, (byte) -6, 0, 0, (byte) 28, (byte) 12, 0, (byte) 49, 0, (byte) 23, (byte) 28, 0, (byte) 32, 0};
                break;
            case 5:
                parts = new byte[]{(byte) 14, 0, (byte) -18, (byte) 45, 0, 1, (byte) 50, (byte) -18, 4, 0, (byte) 21, (byte) 69, (byte) -9, (byte) 10, 0, (byte) 31, (byte) 64, (byte) -1, (byte) 21, 0, (byte) 23, (byte) 84, 0, 0, 0};
                break;
            case 6:
                parts = new byte[]{(byte) 14, 0, (byte) -18, (byte) 45, 0, 1, (byte) 50, (byte) -18, 4, 0, (byte) 21, (byte) 69, (byte) -9, (byte) 10, 0, (byte) 31, (byte) 64, (byte) -1, (byte) 21, 0, (byte) 23, (byte) 84, 0, 0, 0, (byte) 18, 0, (byte) -12, (byte) 48, 0, (byte) 17, (byte) 47, (byte) -11, 2, 0};
                break;
            case 7:
                parts = new byte[]{0, 0, (byte) -21, (byte) 11, 0, 3, (byte) 19, (byte) -11, 0, 0, (byte) 19, (byte) 19, 0, 0, 0};
                break;
            case 8:
                parts = new byte[]{0, 0, (byte) -22, (byte) 12, 0, 3, (byte) 19, (byte) -12, 1, 0, (byte) 34, (byte) 18, 0, 0, 0};
                break;
            case 9:
                parts = new byte[]{0, 0, (byte) -25, (byte) 16, 0, 7, (byte) 15, 0, 0, 0, (byte) 33, (byte) 25, (byte) -17, 1, 0};
                break;
            case 10:
                parts = new byte[]{0, 0, (byte) -28, (byte) 16, 0, 2, (byte) 15, 0, 0, 0};
                break;
            case 11:
                parts = new byte[]{4, 0, (byte) -24, (byte) 18, 0, 2, (byte) 13, 0, 0, 0};
                break;
            case 12:
                parts = new byte[]{2, 9, 0, 0, 0, 5, 0, (byte) -10, (byte) 15, 0};
                break;
        }
        for (int offset = 0; offset < parts.length; offset += 5) {
            byte part = parts[offset];
            Renderer.addImageRegionSprite(600 + part, x + parts[offset + (facingLeft ? 1 : 3)], y + parts[offset + 2], 0, 0, kind0Rects[part][2], kind0Rects[part][3], 36, facingLeft ? parts[offset + 4] == 0 ? (byte) 0 : (byte) 1 : parts[offset + 4] == 0 ? (byte) 1 : (byte) 0, 21);
        }
    }

    /**
     * Reads this.frame rather than its argument and uses only columns 0 and 1 of the row. The hit
     * box stays 24 by 45 for every kind 0 frame.
     */
    private void setFrameSize(int size) {
        int[][] offsets = new int[][]{{9, 8, 6, 0}, {9, 2, 8, 0}, {9, 8, 6, 0}, {9, 1, 8, 0}, {8, 39, -2, 0}, {60, 11, -9, 1}, {60, 11, -9, 1}, {7, -1, -7, -1}, {7, 0, -7, 0}, {9, 2, -4, 0}, {10, 1, -3, 2}, {8, 1, -3, 2}, {4, 1, -22, 2}};
        this.posPrevX = offsets[this.frame][1];
        this.posPrevY = offsets[this.frame][0];
        this.playerWidth = (byte) 24;
        this.playerHeight = (byte) 45;
    }

    /**
     * Same five-byte layout as drawSprites, drawn from images 750 onward with kind1Rects sizes.
     * Stances 4 to 7 draw a single whole-body image, parts 0 to 3, at the origin.
     */
    private void drawMoveFrames(int x, int y, int stance, boolean facingLeft) {
        byte[] parts = null;
        switch (stance) {
            case 0:
                parts = new byte[]{4, 0, (byte) -22, 8, 0, 5, 7, (byte) -11, 7, 0, 6, 6, (byte) -8, 7, 0, 7, 6, (byte) -3, 1, 0, 8, 7, 0, 0, 0, 10, 5, (byte) -10, 13, 0, 12, 5, (byte) -20, 6, 0};
                break;
            case 1:
                parts = new byte[]{4, 7, (byte) -27, 8, 0, 5, 14, (byte) -16, 7, 0, 6, 13, (byte) -13, 7, 0, 7, 12, (byte) -8, 2, 0, 8, 13, (byte) -5, 1, 0, 11, 15, 0, 9, 0, 15, 12, (byte) -29, 0, 0, 9, 0, (byte) -20, 13, 0};
                break;
            case 2:
                parts = new byte[]{4, 7, (byte) -27, 8, 0, 5, 14, (byte) -16, 7, 0, 6, 13, (byte) -13, 7, 0, 7, 13, (byte) -8, 1, 0, 8, 14, (byte) -5, 0, 0, 11, 15, 0, 9, 0, 13, 12, (byte) -25, 0, 0, 9, 0, (byte) -20, 13, 0};
                break;
            case 3:
                parts = new byte[]{4, 7, (byte) -27, 9, 0, 5, 14, (byte) -16, 8, 0, 6, 13, (byte) -13, 8, 0, 7, 13, (byte) -8, 2, 0, 8, 15, (byte) -5, 0, 0, 11, 15, 0, 10, 0, 14, 12, (byte) -26, 0, 0, 9, 0, (byte) -20, 14, 0};
                break;
            case 4:
                parts = new byte[]{0, 0, 0, 0, 0};
                break;
            case 5:
                parts = new byte[]{1, 0, 0, 0, 0};
                break;
            case 6:
                parts = new byte[]{2, 0, 0, 0, 0};
                break;
            case 7:
                parts = new byte[]{3, 0, 0, 0, 0};
                break;
        }
        for (int offset = 0; offset < parts.length; offset += 5) {
            byte part = parts[offset];
            Renderer.addImageRegionSprite(750 + part, x + parts[offset + (facingLeft ? 1 : 3)], y + parts[offset + 2], 0, 0, kind1Rects[part][2], kind1Rects[part][3], 36, facingLeft ? parts[offset + 4] == 0 ? (byte) 0 : (byte) 1 : parts[offset + 4] == 0 ? (byte) 1 : (byte) 0, 21);
        }
    }

    /**
     * Sets kind 1's hit box per frame. Frames 4 to 7 match the widths and heights of kind1Rects
     * rows 0 to 3, which those frames draw whole. Any other value keeps the previous size.
     */
    public void setStanceSize(int size) {
        switch (size) {
            case 0:
                this.playerWidth = (byte) 21;
                this.playerHeight = (byte) 33;
                return;
            case 1:
                this.playerWidth = (byte) 28;
                this.playerHeight = (byte) 38;
                return;
            case 2:
                this.playerWidth = (byte) 28;
                this.playerHeight = (byte) 38;
                return;
            case 3:
                this.playerWidth = (byte) 29;
                this.playerHeight = (byte) 38;
                return;
            case 4:
                this.playerWidth = (byte) 24;
                this.playerHeight = (byte) 36;
                return;
            case 5:
                this.playerWidth = (byte) 30;
                this.playerHeight = (byte) 23;
                return;
            case 6:
                this.playerWidth = (byte) 24;
                this.playerHeight = (byte) 13;
                return;
            case 7:
                this.playerWidth = (byte) 23;
                this.playerHeight = (byte) 4;
                return;
            default:
                return;
        }
    }

    /**
     * Same five-byte layout as drawSprites, drawn from images 900 onward with kind2Rects sizes.
     * Frames 0 to 5 cover the values produced by kind 2's frame tables.
     */
    private void drawAttackFrames(int x, int y, int attack, boolean facingLeft) {
        byte[] parts = null;
        switch (attack) {
            case 0:
                parts = new byte[]{3, 0, (byte) -37, 2, 0, 4, 14, (byte) -27, 1, 0, 5, 13, (byte) -2, 0, 0, 13, 13, (byte) -10, 9, 0, 6, 12, 0, 5, 0};
                break;
            case 1:
                parts = new byte[]{3, 0, (byte) -36, 2, 0, 4, 14, (byte) -26, 1, 0, 5, 13, (byte) -1, 0, 0, 8, 12, (byte) -10, 11, 0, 7, 8, 0, 9, 0, 11, 22, 0, 1, 0};
                break;
            case 2:
                parts = new byte[]{3, 0, (byte) -35, 6, 0, 4, 14, (byte) -25, 5, 0, 5, 13, 0, 4, 0, 9, 10, (byte) -9, 15, 0, 10, 6, 0, 15, 0, 12, 24, 0, 0, 0};
                break;
            case 3:
                parts = new byte[]{0, 5, (byte) -26, 0, 0, 5, 5, (byte) -1, 2, 0, 8, 4, (byte) -10, 13, 0, 7, 0, 0, 11, 0, 11, 14, 0, 3, 0};
                break;
            case 4:
                parts = new byte[]{1, 0, (byte) -26, 0, 0, 5, 7, (byte) -1, 0, 0, 8, 6, (byte) -10, 11, 0, 7, 2, 0, 9, 0, 11, 16, 0, 1, 0};
                break;
            case 5:
                parts = new byte[]{2, 0, (byte) -26, 0, 0, 5, 15, (byte) -1, 0, 0, 8, 14, (byte) -10, 11, 0, 7, 10, 0, 9, 0, 11, 24, 0, 1, 0};
                break;
        }
        for (int offset = 0; offset < parts.length; offset += 5) {
            byte part = parts[offset];
            Renderer.addImageRegionSprite(900 + part, x + parts[offset + (facingLeft ? 1 : 3)], y + parts[offset + 2], 0, 0, kind2Rects[part][2], kind2Rects[part][3], 36, facingLeft ? parts[offset + 4] == 0 ? (byte) 0 : (byte) 1 : parts[offset + 4] == 0 ? (byte) 1 : (byte) 0, 21);
        }
    }

    /**
     * Sets kind 2's hit box per frame. updateChase then uses the new width to find the centre on
     * the next call. Values outside 0 to 5 keep the previous size.
     */
    public void setCrouchSize(int size) {
        switch (size) {
            case 0:
                this.playerWidth = (byte) 26;
                this.playerHeight = (byte) 49;
                return;
            case 1:
                this.playerWidth = (byte) 26;
                this.playerHeight = (byte) 48;
                return;
            case 2:
                this.playerWidth = (byte) 30;
                this.playerHeight = (byte) 47;
                return;
            case 3:
                this.playerWidth = (byte) 20;
                this.playerHeight = (byte) 55;
                return;
            case 4:
                this.playerWidth = (byte) 20;
                this.playerHeight = (byte) 48;
                return;
            case 5:
                this.playerWidth = (byte) 28;
                this.playerHeight = (byte) 42;
                return;
            default:
                return;
        }
    }
}
