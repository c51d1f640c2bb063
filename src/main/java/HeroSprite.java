/**
 * Runs one on-screen actor per instance, either the player hero (kind 0) or one of many enemy
 * kinds, as a state machine stepped once per tick. Each tick, updateTick moves the pending
 * nextState into state and resets the step counter dirX. It then dispatches on kind to an update
 * method that picks a frame from a small table, moves the actor against the tile map and queues
 * the next state with setAction; most enemy kinds then run patrol to walk around their home point
 * and turn to attack the hero. Key handlers turn input into hero states, while moveBy and tryStep
 * resolve movement against TileMapView. drawSprite loads the per-kind offsets and box size before
 * drawing at drawX/drawY. The damage methods lower health, start an invulnerability countdown and
 * hand experience to Game.player; the static canvas is shared by every actor.
 */
public final class HeroSprite extends ActorState
{
  public static final byte STATE_NONE = 0;
  public static final byte STATE_WALK_LEFT = 2;
  public static final byte STATE_JUMP = 4;
  public static final byte STATE_FALL = 9;
  public static final byte STATE_HIT = 10;
  public static final byte STATE_DEAD_A = 11;
  public static final byte STATE_DEAD_B = 12;
  public static final byte STATE_CLIMB = 13;
  public static final byte STATE_SWIM = 14;
  public static final byte STATE_CROUCH = 15;
  public static final byte STATE_ATTACK = 16;
  public static final byte STATE_SPIN = 17;
  public static final byte STATE_PUSH = 18;
  public static final byte STATE_PULL = 19;
  public static final byte STATE_FLOAT = 20;
  public static final byte STATE_GLIDE = 21;
  public static final byte STATE_EXIT = 22;
  public static final byte STATE_BOUNCE = 7;
  public static final byte STATE_DEAD_C = 12;
  public static final byte STATE_SLIDE = 5;

  /**
   * Static, so every actor reads the same Game; each constructor call overwrites it with the game
   * it was given.
   */
  public static Game canvas;
  /**
   * Set true by every moveBy call and set false again by hero states 9, 11, 12 and 13.
   */
  public static boolean inputBlocked = false;
  public byte facingMode;

  /**
   * Pending state written by setAction. updateTick copies it into state at the start of the next
   * tick, so a state change requested during tick t first runs on tick t+1, with dirX reset to 0.
   */
  public byte nextState;
  public byte jumpPhase;
  /**
   * Ticks of invulnerability. updateTick lowers it by one each tick. While it is above zero, the
   * damage methods ignore hits, the hero blinks and enemies show a health bar.
   */
  byte invulnTimer;
  boolean dead = false;

  /**
   * Row index into the per-kind frame and offset tables. The update methods set it each tick, and
   * loadCurrentSprites and drawSprite read it, so it must stay within the table of the current
   * kind.
   */
  byte frameIndex2;
  /**
   * When true, the jump states 5 and 6 also move the hero 7 px sideways per tick; when false, the
   * jump goes straight up and down.
   */
  boolean jumpSideways = true;
  /**
   * Set by moveBy: -1 after landing on a FloorB slope, 1 on a FloorA slope, 0 elsewhere.
   */
  byte turnFlag = 0;
  /**
   * Scratch flag inside moveBy. It is raised when the actor drops through open tiles or hits a
   * ceiling, queues state 15 if no slope catches the actor, and is cleared before moveBy returns.
   */
  boolean startsFalling = false;
  /**
   * True while a left or right key is held. setAction uses it to turn a request for idle into
   * walking, and landing state 39 uses it to choose between walk and idle.
   */
  boolean hasInput;

  int targetX, targetY;
  /**
   * The three tables are rebuilt by the update methods for the current state and cleared to null
   * at the start of updateTick and animate; they only hold data during the tick that sets them.
   */
  byte[] deltaXTable = null;
  byte[] deltaYTable = null;
  byte[] frameTable = null;
  /**
   * Step at which hero attack state 10 ends early. Fire starts it at 3, and later presses raise it
   * to 7 and then to 15; a value of 15 is never reached, so the full seven-frame table plays.
   */
  byte comboEnd;
  boolean onSolidGround;
  /**
   * Skill used by the cast key: 0, 1 or 2, cycled by key 55.
   */
  int selectedSkill = 0;
  /**
   * Side of the last direction key pressed; setAction copies it into facingLeft when it turns idle
   * into walking.
   */
  boolean heldLeft;

  /**
   * Last key code seen for left (slot 0), right (slot 1) and skill cycling (slot 2); -999 marks an
   * empty slot, so onKeyReleased can match a released key against them.
   */
  int[] inputHistory = { -999, -999, -999 };
  /**
   * Set when tryFire takes health to zero; land() then sends the actor into state 7 with zero
   * health instead of the normal landing.
   */
  boolean exploded = false;
  int fallStart;

  int lastAnimTick;
  int hitboxWidth;
  int hasKey;
  int ropeX, ropeY;
  int coinCount;
  int speedBoost;
  int gravityStep;
  /**
   * Fixed item id that dropItem spawns when this is above 51; the default -1 leaves drops to the
   * random roll.
   */
  int weaponLevel = -1;
  int hitCounter;
  /**
   * Lets patrol turn toward the target once. It is cleared when the actor starts a windup and set
   * again while the actor walks right or turns at the left edge of its range.
   */
  boolean canTurn;
  /**
   * Number of ticks spent in pause state 42 before patrol resumes walking; restore and patrol
   * reroll it with canvas.random(15, 25).
   */
  int idleDelay = 20;
  int magicAttack;
  int luck;
  /**
   * Bounds of the hero's physical damage roll; the damage methods read them from Game.player, not
   * from the actor being hit.
   */
  int minAttack, maxAttack;

  public HeroSprite(Game game)
  {
    // Assigning the static field here means the last actor built decides which Game every
    // HeroSprite talks to.
    canvas = game;
  }

  /**
   * Puts the hero back at a per-level spawn point in idle state 9 with full health and magic, and
   * clears death, explosion and input flags.
   */
  public void resetForLevel(int levelId)
  {
    facingLeft = false;
    // Setting both nextState and state to 9 means updateTick sees no change on the next tick, so
    // it leaves dirX at the 0 set here.
    nextState = 9;
    state = 9;
    dirX = 0;
    invulnTimer = 0;
    exploded = false;
    hasInput = false;
    // Kind 0 routes updateTick, loadCurrentSprites and drawSprite to the hero code.
    kind = 0;
    // Only the spawn point differs between levels; any level without its own case, for example 5,
    // uses (10, 167), the same as level 2.
    switch (levelId)
    {
      case 0:
        playerX = 40;
        playerY = 215;
        Game.status.refreshStatus();
        health = maxHealth;
        magic = maxMagic;
        break;
      case 1:
        playerX = 10;
        playerY = 143;
        Game.status.refreshStatus();
        health = maxHealth;
        magic = maxMagic;
        break;
      case 2:
        playerX = 10;
        playerY = 167;
        Game.status.refreshStatus();
        health = maxHealth;
        magic = maxMagic;
        break;
      case 31:
        playerX = 10;
        playerY = 91;
        Game.status.refreshStatus();
        health = maxHealth;
        magic = maxMagic;
        break;
      default:
        playerX = 10;
        playerY = 167;
        Game.status.refreshStatus();
        health = maxHealth;
        magic = maxMagic;
        break;
    }
    // The status refresh and refill run again after the switch for every level, so health and
    // magic are copied from the maximums as they stand after the latest refreshStatus call.
    Game.status.refreshStatus();
    health = maxHealth;
    magic = maxMagic;
    // homeY keeps the spawn height.
    homeY = playerY;
    dead = false;
    drawX = playerX;
    // The draw position starts 5 px below the feet; updateTick rebuilds drawX and drawY from the
    // position on every tick.
    drawY = (playerY + 5);
  }

  // called on landing from a jump or fall
  private void land()
  {
    // Landing is handled only for states 15, 6, 29 and 17. moveBy calls land() on every ground
    // contact, so any other state keeps running unchanged when it touches ground.
    if ((state == 15) || (state == 6) || (state == 29) || (state == 17))
    {
      // A kill from tryFire ends the fall in the death state with health forced to 0.
      if (exploded)
      {
        setAction((byte)7);
        health = 0;
      }
      else
      {
        // A normal landing shows frame 45, enters state 39 and spawns two effects at foot level,
        // 12 px left of playerX and 20 or 15 px right of it depending on facing.
        frameIndex2 = ((byte)45);
        setAction((byte)39);
        Game.spawnEffect((playerX + (facingLeft ? -12 : -12)), (playerY + 3), (byte)1, 0, 0, 0);
        Game.spawnEffect((playerX + (facingLeft ? 20 : 15)), (playerY + 3), (byte)1, 1, 0, 0);
      }
    }
  }

  /**
   * Moves this actor by dx, dy. With onSolidGround set it moves freely; otherwise it probes the
   * tile map, snaps to tile edges on contact, handles slopes and calls land() or queues falling.
   * Positions are cast to short after each change.
   */
  public void moveBy(int dx, int dy)
  {
    inputBlocked = true;
    // Refreshes playerWidth and playerHeight for the current frame first, because every probe
    // below uses them.
    loadCurrentSprites();

    TileMapView tiles = Game.tileMap;
    // free movement mode: no tile collision
    if (onSolidGround)
    {
      // This branch does no tile tests; dy is applied only in walk state 21, which is how up and
      // down walking works in this mode.
      playerX = ((short)(playerX + dx));
      if (state == 21)
        playerY = ((short)(playerY + dy));
      // In mode 7, x is kept between the camera's left edge (or 0 when the map is not clamped) and
      // 240 minus the width, and y is kept between height + 30 and 315.
      if (GameStatus.mode == 7)
      {
        if (Game.tileMap.clamped)
          playerX = ((short)Math.max(TileMapView.cameraX, playerX));
        else
          playerX = ((short)Math.max(0, playerX));
        playerX = ((short)Math.min(playerX, 240 - playerWidth));
        playerY = ((short)Math.max(playerHeight + 30, playerY));
        playerY = ((short)Math.min(playerY, 315));
      }
    }
    else
    {
      // Horizontal offset of the edge to probe: dx alone for the left edge when moving left, dx +
      // width for the right edge when moving right. For example, playerX 100, width 24 and dx 7
      // probe x = 131.
      int moveX = dx + (dx < 0 ? 0 : dx == 0 ? facingLeft ? 0 : playerWidth : playerWidth);
      if (dx != 0)
      {
        // The move is allowed only if both the foot point and the head point (playerY -
        // playerHeight) at the probed x are free.
        if ((tiles.isFree(playerX + moveX, playerY)) && (tiles.isFree(playerX + moveX, playerY - playerHeight)))
        {
          playerX = ((short)(playerX + dx));
        }
        else if (dx < 0)
        {
          // Blocked while moving left: snap to the right side of the blocking tile. With a
          // tileWidth of 24, playerX 30 and dx -7 probe x 23, giving 23/24*24 + 24 = 24.
          playerX = ((short)((playerX + moveX) / TileMapView.tileWidth * TileMapView.tileWidth + TileMapView.tileWidth));
        }
        else
        {
          // Blocked while moving right: place the right edge one pixel before the blocking tile.
          // With a tileWidth of 24, width 24, playerX 90 and dx 7 probe 121, giving 120 - 24 - 1 =
          // 95.
          playerX = ((short)((playerX + moveX) / TileMapView.tileWidth * TileMapView.tileWidth - playerWidth - 1));
        }
      }
      if (dy > 0)
      {
        // checkCell is tested before anything else. On a hit the actor shifts by tiles.pendingA,
        // takes tiles.hitY as its new foot height and lands.
        if (tiles.checkCell(playerX + tiles.pendingA, playerY + dy + tiles.pendingB))
        {
          playerX = ((short)(playerX + tiles.pendingA));
          playerY = ((short)tiles.hitY);
          land();
        }
        else if ((tiles.isPassable(playerX + 5, playerY + dy)) && (tiles.isPassable(playerX + playerWidth - 5, playerY + dy)))
        {
          // Both foot probes, 5 px inside each side, are open, so the move continues unless the
          // center point is a platform tile, which catches the actor from above.
          if (tiles.isPlatform(playerX + playerWidth / 2, playerY + dy))
          {
            land();
            // Feet snap to the last pixel above the tile row. With a tileHeight of 24, playerY 100
            // and dy 10 give 110/24*24 - 1 = 95.
            playerY = ((short)((playerY + dy) / TileMapView.tileHeight * TileMapView.tileHeight - 1));
          }
          else
          {
            playerY = ((short)(playerY + dy));
            // States 15, 6, 17 and 7 already handle falling or recoil, so only other states are
            // switched into falling.
            if ((state != 15) && (state != 6) && (state != 17) && (state != 7))
              startsFalling = true;
          }
        }
        else
        {
          // One of the foot probes hit solid ground, so the actor lands and snaps to the row top
          // in the same way as the platform case.
          land();
          playerY = ((short)((playerY + dy) / TileMapView.tileHeight * TileMapView.tileHeight - 1));
        }
      }
      else if (dy < 0)
      {
        // Moving up tests both head corners at the new height.
        if ((tiles.isOpen(playerX, playerY + dy - playerHeight)) && (tiles.isOpen(playerX + playerWidth, playerY + dy - playerHeight)))
        {
          playerY = ((short)(playerY + dy));
        }
        else
        {
          // Ceiling hit: the head is placed just under the blocking row and falling starts. With a
          // tileHeight of 24, playerY 100, height 36 and dy -12 give 52/24*24 + 24 + 36 = 108, so
          // the head is at 72, just below the row that spans 48 to 71.
          playerY = ((short)((playerY + dy - playerHeight) / TileMapView.tileHeight * TileMapView.tileHeight + TileMapView.tileHeight + playerHeight));
          startsFalling = true;
        }
      }
      // Slopes are tested at the horizontal center, only while moving down, and use 24-pixel
      // cells. The foot height is taken from the center's offset inside its cell.
      if ((tiles.isFloorB(playerX + playerWidth / 2, playerY)) && (dy > 0))
      {
        land();
        // FloorB surface: y = row top + 24 - (cx % 24) - 1, so the floor rises toward the right.
        // With playerY 100 and center x 110 this gives 96 + 24 - 14 - 1 = 105.
        playerY = ((short)(playerY / 24 * 24 + 24 - (playerX + playerWidth / 2) % 24 - 1));
        turnFlag = -1;
      }
      else if ((tiles.isFloorA(playerX + playerWidth / 2, playerY)) && (dy > 0))
      {
        land();
        // FloorA surface: y = row top + (cx % 24) - 1, so the floor falls toward the right. With
        // the same numbers this gives 96 + 14 - 1 = 109.
        playerY = ((short)(playerY / 24 * 24 + (playerX + playerWidth / 2) % 24 - 1));
        turnFlag = 1;
      }
      else
      {
        // Not on a slope: a drop or ceiling bump recorded above turns into fall state 15 here,
        // after the slope tests had their chance to catch the actor.
        turnFlag = 0;
        if (startsFalling)
          setAction((byte)15);
      }
      // Cleared so the next moveBy starts without a stale request to fall.
      startsFalling = false;
      // In mode 7, x stays within the map width (mapSize[0] cells of 24 px) and y stays at or
      // below... at least 10.
      if (GameStatus.mode == 7)
      {
        if (Game.tileMap.clamped)
          playerX = ((short)Math.max(TileMapView.cameraX, playerX));
        else
          playerX = ((short)Math.max(0, playerX));
        playerX = ((short)Math.min(playerX, TileMapView.mapSize[0] * 24 - playerWidth));
        playerY = ((short)Math.max(10, playerY));
      }
    }
  }

  /**
   * Alternative per-tick step for an actor steered toward targetX/targetY: state 9 cycles idle
   * frames and state 21 glides to the target. Frame and draw offsets are rebuilt here as in
   * updateTick.
   */
  public void animate()
  {
    deltaXTable = null;
    deltaYTable = null;
    frameTable = null;
    drawX = 0;
    drawY = 0;
    switch (state)
    {
    case 9:
      // Eight-entry idle loop indexed directly by dirX, which wraps to 0 after the last entry.
      frameTable = new byte[] { 0, 0, 1, 1, 0, 0, 2, 2 };
      frameIndex2 = frameTable[dirX];
      if (++dirX == frameTable.length)
        dirX = 0;
      break;
    case 21:
      // The glide faces the target and moves up to 6 px per axis each tick. dirX also advances
      // inside approachTarget, so it rises by two per tick and the even entries 4, 6, 8 and 10 are
      // the frames shown.
      frameTable = new byte[] { 4, 5, 6, 7, 8, 9, 10, 11 };
      frameIndex2 = frameTable[dirX];

      deltaYTable = new byte[] { 0, -2, 0, 0, 0, -2, 0, 0 };
      if (targetX > playerX)
        facingLeft = false;
      else
        facingLeft = true;
      // On arrival the actor returns to idle by writing state directly, bypassing setAction and
      // nextState.
      if (approachTarget(this, targetX, targetY, 6, 6))
      {
        dirX = 0;
        state = 9;
      }
      if (++dirX < frameTable.length)
        break;
      dirX = 0;
      break;
    default:
      break;
    }
    // Offsets set in the switch are relative; adding the position turns them into screen-space
    // draw coordinates.
    drawX += playerX;
    drawY += playerY;
  }

  /**
   * Moves hero toward (targetX, targetY) by up to speedX and speedY per call, snapping exactly
   * onto an axis once within one step. For example, x 100, target 110, speed 6 gives 106 and then
   * 110. It returns true on arrival, or once the shared counter dirX reaches 30.
   */
  public static boolean approachTarget(HeroSprite hero, int targetX, int targetY, int speedX, int speedY)
  {
    if (Math.abs(hero.playerX - targetX) > speedX)
    {
      if (hero.playerX < targetX)
        hero.playerX += speedX;
      else
        hero.playerX -= speedX;
    }
    else
      hero.playerX = targetX;
    if (Math.abs(hero.playerY - targetY) > speedY)
    {
      if (hero.playerY < targetY)
        hero.playerY += speedY;
      else
        hero.playerY -= speedY;
    }
    else
      hero.playerY = targetY;
    if ((hero.playerX == targetX) && (hero.playerY == targetY)) {
      return true;
    }

    // dirX doubles as the step counter here, so callers that also use dirX for animation advance
    // it on both paths.
    if (++hero.dirX >= 30) {
      return true;
    }

    return false;
  }

  /**
   * Kind 10: death (7) drops loot after 6 ticks; idle (9) leads to walking (21); windup (23) leads
   * to attack (10) and back to walking; hit (17) returns to idle with brief invulnerability;
   * knockback (40) runs 6 ticks; pause (42) holds one frame. Walking and pausing are timed by
   * patrol.
   */
  public void updateEnemy10()
  {
    switch (state)
    {
    case 7:
      // Counts six ticks in the death state, then spawns a drop and moves to state 19, where
      // kind-specific drawing stops.
      if (++dirX == 6)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 0, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 5, 5, 5, 5, 5 };
      // The shot leaves on the first attack tick, 20 px ahead of the facing side and 20 px above
      // the feet, and is added to Game.enemyShots.
      if (dirX == 0)
        Game.spawnProjectile((facingLeft ? playerX - 20 : playerX + 20), (playerY - 20), 9, facingLeft, 15, 0, 27, 8, 0, Game.enemyShots);
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 6, 6 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      // Two ticks of invulnerability after recovering; updateTick counts them down, so the next
      // hit only lands a couple of ticks later.
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 1, 3, 1, 2 };
      // The walk table is read through dirX % 4 because patrol advances dirX up to 20 in this
      // state; a direct index would run past the table.
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    case 23:
      // Six-tick windup before the attack.
      frameTable = new byte[] { 0, 4, 4, 4, 4, 4 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 6, 6, 6, 6, 6, 6 };
      frameIndex2 = frameTable[dirX];

      // Knockback runs against the facing direction: facing left probes and moves toward +x.
      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      // Only when the point 10 px under the feet, beside the center, is solid and not a slope does
      // the actor slide 8 px away from its facing. Otherwise its feet snap to the bottom of the
      // 24-pixel row holding that point, e.g. playerY 95 gives 105/24*24 - 1 = 95.
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));
      else
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    case 42:
      // Pause state 42 shows frame 0; patrol counts it out and decides when to walk again.
      frameIndex2 = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Kind 11 follows the same state flow as kind 10, but patrolRange parity picks between two frame
   * sets for attack and windup, and no projectile is fired.
   */
  public void updateEnemy11()
  {
    switch (state)
    {
    case 7:
      if (++dirX == 6)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 0, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      // An even patrolRange plays the 4-5-6 swing; an odd one holds frame 6 for all nine attack
      // ticks.
      if (patrolRange % 2 == 0)
        frameTable = new byte[] { 4, 5, 6, 6, 6, 6, 6, 6, 6 };
      else
        frameTable = new byte[] { 6, 6, 6, 6, 6, 6, 6, 6, 6 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 7, 7 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 0, 1, 0, 2 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    case 23:
      if (patrolRange % 2 == 0)
        frameTable = new byte[] { 0, 3, 3, 3, 3, 3 };
      else
        frameTable = new byte[] { 0, 9, 9, 9, 9, 9 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      // This knockback sets no frame table, so frameIndex2 keeps whatever the previous state left,
      // and its length is fixed at 6 ticks below.
      int stepX = facingLeft ? 8 : -8;
      int checkX = playerX + stepX + playerWidth / 2;
      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));
      else
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
      if (++dirX != 6)
        break;
      setAction((byte)9);

      break;
    case 42:
      frameIndex2 = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Kind 12 has no patrol call in updateTick; its attack state 10 is its moving state, pacing
   * between homeX and homeX + patrolRange.
   */
  public void updateEnemy12()
  {
    switch (state)
    {
    case 7:
      frameIndex2 = 4;
      // Death arc: up 20 px for two ticks, then down 10 px per tick until below y 320. Starting at
      // y 200, it reaches 160 and then needs 17 more ticks to pass 320.
      if (dirX < 2)
        playerY -= 20;
      else
        playerY += 10;
      if (playerY > 320)
        setAction((byte)19);
      dirX += 1;
      break;
    case 10:
      frameTable = new byte[] { 0, 1, 2 };
      frameIndex2 = frameTable[(dirX % 3)];
      // The turn points are homeX and homeX + patrolRange, and the actor moves 5 px per tick in
      // its facing direction.
      if (playerX > homeX + patrolRange)
        facingLeft = true;
      if (playerX < homeX)
        facingLeft = false;
      playerX = ((short)(playerX + (facingLeft ? -5 : 5)));
      dirX += 1;
      break;
    case 17:
      // A hit goes back to state 10, not idle, so kind 12 keeps pacing.
      frameTable = new byte[] { 3, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX < frameTable.length)
        break;
      setAction((byte)10);
      break;
    default:
      break;
    }
  }

  /**
   * Per-tick entry point. It clears the frame data, applies the pending state change, counts down
   * invulnerability, runs the kind's update and AI, then turns the relative draw offsets into
   * screen coordinates.
   */
  public void updateTick()
  {
    deltaXTable = null;
    deltaYTable = null;
    frameTable = null;
    drawX = 0;
    drawY = 0;
    // The only place a queued state becomes current; dirX restarts at 0 for the new state.
    if (nextState != state)
    {
      dirX = 0;
      state = nextState;
    }
    if (invulnTimer > 0)
      --invulnTimer;
    switch (kind)
    {
    case 0:
      updateHero();
      break;
    case 2:
      updateEnemy2();
      // AI runs after the update, with the hero as target; the third argument is the horizontal
      // reach, in pixels between centers, within which patrol turns to attack.
      patrol(this, Game.player, 60);
      break;
    case 4:
      updateEnemy4();
      // Kind 4 does not patrol; keepAttacking pushes it back into attack state 10 whenever it
      // leaves.
      keepAttacking(this, Game.player, 80);
      break;
    case 9:
      updateEnemy9();
      // Several kinds only patrol once canvas.progress passes a threshold; below it they animate
      // in place without moving or attacking.
      if (canvas.progress > 8)
        patrol(this, Game.player, 150);
      break;
    case 10:
      updateEnemy10();
      patrol(this, Game.player, 100);
      break;
    case 11:
      updateEnemy11();
      patrol(this, Game.player, 60);
      break;
    case 12:
      updateEnemy12();
      break;
    case 13:
      updateEnemy13();
      patrol(this, Game.player, 50);
      break;
    case 14:
      updateEnemy14();
      patrol(this, Game.player, 50);
      break;
    case 15:
      updateEnemy15();
      patrol(this, Game.player, 30);
      break;
    case 16:
      updateEnemy16();
      patrol(this, Game.player, 50);
      break;
    case 17:
      updateEnemy17();
      patrol(this, Game.player, 50);
      break;
    case 18:
      updateEnemy18();
      patrol(this, Game.player, 80);
      break;
    case 19:
      updateEnemy19();
      // Kind 19 patrols only at progress 4 and while above a fifth of its maximum health; with
      // maxHealth 1500 it stops at 300 or below.
      if ((canvas.progress == 4) && (health > maxHealth / 5))
        patrol(this, Game.player, 40);
      break;
    case 20:
      updateEnemy20();
      if (canvas.progress > 1)
        patrol(this, Game.player, 150);
      break;
    case 21:
      updateEnemy21();
      if (canvas.progress > 6)
        patrol(this, Game.player, 50);
      break;
    case 22:
      updateEnemy22();
      if (canvas.progress > 5)
        patrol(this, Game.player, 50);
      break;
    default:
      break;
    }
    // Every state in this class sets drawX/drawY as offsets, so adding the position here happens
    // once per tick for all kinds.
    drawX += playerX;
    drawY += playerY;
  }

  /**
   * State steps for a hopping walker: idle → walk (21) → windup (23) → hop attack (10) → idle,
   * with a two-tick hit recoil (17).
   */
  public void updateSpin()
  {
    switch (state)
    {
    case 9:
      frameTable = new byte[] { 0, 1, 2 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 1, 2, 3, 3, 3 };
      // During the hop the sprite rises up to 16 px through drawY only, while tryStep moves it 8
      // px per tick forward for the last three ticks.
      deltaYTable = new byte[] { 0, 0, -6, -12, -16 };
      deltaXTable = new byte[] { 0, 0, -8, -8, -8 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      // deltaXTable holds -8, so facing left steps -8 and facing right steps +8, always in the
      // facing direction.
      tryStep(facingLeft ? (int)deltaXTable[dirX] : -deltaXTable[dirX], 1);
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      break;
    case 17:
      frameTable = new byte[] { 3, 3 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 0, 1, 2 };
      // Walking moves 3 px per tick and loops its three frames by resetting dirX itself.
      tryStep(facingLeft ? -3 : 3, 1);
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      dirX = 0;
      break;
    case 23:
      frameTable = new byte[] { 0, 0, 0, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    default:
      break;
    }
  }

  /**
   * Counts calls in hitCounter and, while the actor idles in state 9, turns it away from the
   * camera edges: left when past cameraX + 240 - width - 5, right when left of cameraX + 30. Dead
   * actors are skipped.
   */
  public void checkProximity(ActorState actor, ActorState target, int range)
  {
    if (health <= 0)
      return;
    int actorCenterX = actor.playerX + actor.playerWidth / 2;
    int targetCenterX = target.playerX + target.playerWidth / 2;

    hitCounter += 1;
    switch (actor.state)
    {
    case 9:
      if (playerX > TileMapView.cameraX + 240 - playerWidth - 5)
        facingLeft = true;
      else if (playerX < TileMapView.cameraX + 30)
        facingLeft = false;
      break;
    default:
      break;
    }
  }

  /**
   * Kind 9 boss: its death triggers dialog 29 and quest progress if the hero is still alive; its
   * attack fires a large shot on the third tick.
   */
  public void updateEnemy9()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 0, 0 };
      frameIndex2 = frameTable[dirX];
      // During the two death ticks the body slides 2 px per tick against its facing.
      if (dirX < 2)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 2)
      {
        // The quest step and flags only change if the hero survived the exchange.
        if (Game.player.health > 0)
        {
          canvas.showDialog(29);
          canvas.questFlags[14] = 1;
          canvas.questFlags[15] = 0;
          canvas.questStep = 15;
        }
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 2, 3, 3, 4, 4 };
      frameIndex2 = frameTable[dirX];
      // The shot is fired at dirX 2 and spawned 85 px to the right when facing right, or 20 px to
      // the left when facing left.
      if (dirX == 2)
        Game.spawnProjectile((facingLeft ? playerX - 20 : playerX + 85), playerY, 6, facingLeft, 15, 0, 40, 35, 0, Game.enemyShots);
      dirX += 1;
      if (dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 5, 5 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 0, 0, 1, 1 };
      // Walking frames come through dirX % 4, because patrol advances dirX up to 20.
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    case 23:
      frameTable = new byte[] { 2, 2 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 5, 5 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else
        {
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));

          System.out.println("****2");
        }
      else
      {
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        System.out.println("****");
      }
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }


  /**
   * Kind 4 has no drop and no windup: death counts a kill, idle loops, and attack state 10 is a
   * continuous march that keepAttacking re-enters.
   */
  public void updateEnemy4()
  {
    switch (state)
    {
    case 7:
      // The kill counts only while questFlags[1] is still 0.
      if (canvas.questFlags[1] == 0)
        canvas.killCount += 1;
      setAction((byte)19);
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 0, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      // Idle rewinds dirX instead of leaving state 9; keepAttacking moves the actor into state 10
      // on the same tick.
      dirX = 0;
      break;
    case 10:
      // Moves 5 px per tick in the facing direction; the pre-increment makes the first frame shown
      // table index 1, and the modulo keeps the index in range.
      frameTable = new byte[] { 1, 2, 3, 4 };
      tryStep(facingLeft ? -5 : 5, 1);
      frameIndex2 = frameTable[(++dirX % 4)];
      break;
    case 17:
      frameTable = new byte[] { 5, 5, 5 };
      // A hit nudges the actor 1 px backward on its first tick only, then lasts three ticks.
      if (dirX == 0)
        tryStep(facingLeft ? 1 : -1, 1);
      frameIndex2 = frameTable[dirX];

      if (++dirX >= frameTable.length)
        setAction((byte)9);
      break;
    case 42:
      frameIndex2 = 0;
      // A pause request is cancelled at once by returning to idle.
      setAction((byte)9);
      break;
    default:
      break;
    }
  }

  /**
   * Kind 2: the usual flow, with a kill count added to the six-tick death.
   */
  public void updateEnemy2()
  {
    switch (state)
    {
    case 7:
      if (++dirX == 6)
      {
        dropItem();
        // The kill counts only while questFlags[8] is 0.
        if (canvas.questFlags[8] == 0)
          canvas.killCount += 1;
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 0, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 7, 7, 8, 8 };
      // The attack lowers the sprite by 5 px and then 4 px through drawY.
      deltaYTable = new byte[] { 5, 5, 4, 4 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 4, 4 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 2, 3, 2, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    case 23:
      // Seven-tick windup; the first tick still shows frame 0.
      frameTable = new byte[] { 0, 6, 6, 6, 6, 6, 6 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 4, 4 ,4 ,4 ,4 ,4};
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));
      else
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    case 42:
      frameIndex2 = 0;
      break;
    default:
      break;
    }
  }

  /**
   * Kind 13: the death lasts four ticks, sliding back 2 px on the first three, then counts a kill
   * if questFlags[8] is 0 and drops loot.
   */
  public void updateEnemy13()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 11, 11, 12, 12 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 3)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 4)
      {
        if (canvas.questFlags[8] == 0)
          canvas.killCount += 1;
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 0, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;

    case 10:
      frameTable = new byte[] { 6, 6, 7, 7, 8 };
      deltaYTable = new byte[] { 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 9, 10 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 0, 1, 2, 3 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    case 23:
      frameTable = new byte[] { 0, 5, 5, 5, 5 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      // Knockback alternates frames 9 and 10 for six ticks.
      frameTable = new byte[] { 9, 10,9, 10,9, 10 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));
      else
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 14: the same flow as kind 13 without the kill count; its walk cycles three frames.
   */
  public void updateEnemy14()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 7, 7, 8, 8 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 3)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 4)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 0, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 4, 5, 5, 6, 6 };
      deltaYTable = new byte[] { 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 7, 8 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 0, 2, 3 };
      // dirX % 3 keeps the index within the three-entry walk table while patrol counts dirX up to
      // 20.
      frameIndex2 = frameTable[(dirX % 3)];
      break;
    case 23:
      frameTable = new byte[] { 4, 4, 4, 4, 4 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 7, 8, 7, 8,7, 8 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));
      else
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 16: the same flow, with a 2 px bob in idle and pause through drawY.
   */
  public void updateEnemy16()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 0, 0, 9, 9 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 3)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 4)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      // The bob lowers the sprite 2 px on the second half of the four-tick idle.
      deltaYTable = new byte[] { 0, 0, 2, 2 };
      drawY = deltaYTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 5, 6, 6, 7, 7, 8 };
      deltaYTable = new byte[] { 0, 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 0, 9 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 2, 3, 4 };
      frameIndex2 = frameTable[(dirX % 3)];
      break;
    case 23:
      frameTable = new byte[] { 5, 5, 5, 5, 5 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 0, 9, 0, 9,0, 9 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));
      else
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      // Pause repeats the idle bob through dirX % 4, since patrol counts dirX up to idleDelay.
      deltaYTable = new byte[] { 0, 0, 2, 2 };
      drawY = deltaYTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 17: the usual flow, written with equality checks that queue the next state once the table
   * ends.
   */
  public void updateEnemy17()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 0, 0, 9, 9 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 3)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 4)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      if (++dirX == frameTable.length)
        setAction((byte)21);
      break;
    case 10:
      // The eight-frame attack swings forward and back through frames 4 to 8.
      frameTable = new byte[] { 4, 5, 6, 7, 8, 8, 7, 6 };
      deltaYTable = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX == frameTable.length)
        setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 0, 9 };
      frameIndex2 = frameTable[dirX];
      if (++dirX == frameTable.length)
      {
        setAction((byte)9);
        invulnTimer = 2;
      }
      break;
    case 21:
      frameTable = new byte[] { 0, 1 };
      frameIndex2 = frameTable[(dirX % 2)];
      break;
    case 23:
      frameTable = new byte[] { 2, 2, 3, 3, 3 };
      frameIndex2 = frameTable[dirX];
      if (++dirX == frameTable.length)
        setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 0, 9, 0, 9,0, 9 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else
        {
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));

          System.out.println("****2");
        }
      else
      {
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        System.out.println("****");
      }
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 18: the usual flow, with a projectile on the third attack tick and longer hit
   * invulnerability.
   */
  public void updateEnemy18()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 5, 5, 5, 5 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 3)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 4)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 3, 3, 4, 4 };
      // The shot is fired at dirX 2, 34 px ahead when facing right or 10 px back when facing left,
      // 10 px above the feet.
      if (dirX == 2)
        Game.spawnProjectile((facingLeft ? playerX - 10 : playerX + 34), (playerY - 10), 11, facingLeft, 15, 0, 27, 8, 0, Game.enemyShots);
      deltaYTable = new byte[] { 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 5, 5 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      // Four ticks of invulnerability after a hit, instead of the two most other kinds get.
      invulnTimer = 4;
      break;
    case 21:
      frameTable = new byte[] { 0, 1 };
      frameIndex2 = frameTable[(dirX % 2)];
      break;
    case 23:
      frameTable = new byte[] { 2, 2, 2, 2, 2 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] {5, 5, 5, 5, 5, 5};
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else
        {
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));

          System.out.println("****2");
        }
      else
      {
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        System.out.println("****");
      }
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 19 boss: once at a fifth of its health it sets quest progress each tick while the hero
   * lives. tryDamage ignores hits on this kind while questStep is 11, and updateTick stops its
   * patrol at this threshold.
   */
  public void updateEnemy19()
  {
    // Runs before the state switch on every tick, so the flags are rewritten as long as the
    // condition holds. With maxHealth 1500 it applies from 300 health down.
    if (health <= maxHealth / 5) {
      if (Game.player.health > 0)
      {
        canvas.questFlags[10] = 1;
        canvas.questFlags[11] = 0;
        canvas.questStep = 11;
        Game.status.eventFlags[6] = 1;
      }
    }
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 10, 10 };
      // A two-tick death with a 2 px backward slide, then a drop.
      frameIndex2 = frameTable[dirX];
      if (dirX < 2)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 2)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 7, 7, 8, 8, 9, 9 };
      deltaYTable = new byte[] { 0, 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 10, 10 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 0, 1 };
      frameIndex2 = frameTable[(dirX % 2)];
      break;
    case 23:
      frameTable = new byte[] { 6, 6 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 10, 10, 10, 10 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else
        {
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));

          System.out.println("****2");
        }
      else
      {
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        System.out.println("****");
      }
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 21 boss: its two-tick death opens dialog 21, moves questStep to 13, switches quest flags
   * 12 and 13, and drops loot.
   */
  public void updateEnemy21()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 6, 6 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 2)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 2)
      {
        // These run on the tick dirX reaches 2, together with the drop and the switch to state 19.
        canvas.showDialog(21);
        canvas.questStep = 13;
        canvas.questFlags[12] = 1;
        canvas.questFlags[13] = 0;
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 2, 3, 3, 4, 4, 5 };
      deltaYTable = new byte[] { 0, 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 6, 6 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 0, 1 };
      frameIndex2 = frameTable[(dirX % 2)];
      break;
    case 23:
      frameTable = new byte[] { 2, 2 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 6,6,6,6};
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else
        {
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));

          System.out.println("****2");
        }
      else
      {
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        System.out.println("****");
      }
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 20 boss: quest step 6 is set on the second death tick, before the drop; the attack fires
   * a shot on its first tick.
   */
  public void updateEnemy20()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 8, 8 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 2)
        tryStep(facingLeft ? 2 : -2, 1);
      // dirX is still 1 here because it is incremented just below, so the quest change happens one
      // check before the drop at 2.
      if (dirX == 1)
      {
        canvas.questStep = 6;
        canvas.questFlags[5] = 1;
        canvas.questFlags[6] = 0;
      }
      dirX += 1;
      if (dirX == 2)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 5, 6, 6, 7, 7 };
      // The shot spawns 80 px right when facing right, or 10 px left when facing left, at foot
      // height.
      if (dirX == 0)
        Game.spawnProjectile((facingLeft ? playerX - 10 : playerX + 80), playerY, 10, facingLeft, 15, 0, 40, 35, 0, Game.enemyShots);
      deltaYTable = new byte[] { 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 0, 8 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 2, 3, 4 };
      frameIndex2 = frameTable[(dirX % 3)];
      break;
    case 23:
      frameTable = new byte[] { 5, 5 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 0, 8, 0, 8 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else
        {
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));

          System.out.println("****2");
        }
      else
      {
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        System.out.println("****");
      }
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 22 boss: its death spawns item 49 directly instead of calling dropItem, then opens dialog
   * 27 and moves questStep to 12.
   */
  public void updateEnemy22()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 0, 1 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 2)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 2)
      {
        setAction((byte)19);
        // setAction only queues state 19, so the item and dialog still go out on this same tick.
        Game.spawnItem(playerX, playerY, 49, 0);
        canvas.showDialog(27);
        canvas.questStep = 12;
        canvas.questFlags[11] = 1;
        canvas.questFlags[12] = 0;
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 9, 10, 11, 12, 13, 14, 15, 16 };
      deltaYTable = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 0, 0 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 2, 3, 4, 5, 6, 7 };
      // Six walk frames, so the modulo is 6 here.
      frameIndex2 = frameTable[(dirX % 6)];
      break;
    case 23:
      frameTable = new byte[] { 8, 8 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 0, 0 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
        {
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
          System.out.println("****");
        }
        else
        {
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));

          System.out.println("****2");
        }
      else
      {
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        System.out.println("****");
      }
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Kind 15: the usual flow; its box size and pivot come per frame from loadShootSprites, and
   * drawSprite hides it in state 19.
   */
  public void updateEnemy15()
  {
    switch (state)
    {
    case 7:
      frameTable = new byte[] { 8, 8, 9, 9 };
      frameIndex2 = frameTable[dirX];
      if (dirX < 3)
        tryStep(facingLeft ? 2 : -2, 1);
      dirX += 1;
      if (dirX == 4)
      {
        dropItem();
        setAction((byte)19);
      }
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 10:
      frameTable = new byte[] { 5, 5, 6, 6, 7, 7 };
      deltaYTable = new byte[] { 0, 0, 0, 0, 0, 0 };
      drawY = deltaYTable[dirX];
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)21);
      break;
    case 17:
      frameTable = new byte[] { 8, 9 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      invulnTimer = 2;
      break;
    case 21:
      frameTable = new byte[] { 2, 3, 4 };
      frameIndex2 = frameTable[(dirX % 3)];
      break;
    case 23:
      frameTable = new byte[] { 4, 4, 4, 4, 4 };
      frameIndex2 = frameTable[dirX];
      if (++dirX != frameTable.length)
        break;
      setAction((byte)10);
      break;
    case 40:
      frameTable = new byte[] { 8, 9, 8, 9, 8, 9 };
      frameIndex2 = frameTable[dirX];

      int stepX = facingLeft ? 8 : -8;

      int checkX = playerX + stepX + playerWidth / 2;

      int checkY = 10;
      if (!Game.tileMap.isPassable(checkX, playerY + checkY))
        if (Game.tileMap.isFloorB(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else if (Game.tileMap.isFloorA(checkX, playerY + checkY))
          playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
        else
          playerX = ((short)(playerX + (facingLeft ? 8 : -8)));
      else
        playerY = ((short)((playerY + checkY) / 24 * 24 - 1));
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      break;
    case 42:
      frameTable = new byte[] { 0, 0, 1, 1 };
      frameIndex2 = frameTable[(dirX % 4)];
      break;
    default:
      break;
    }
  }

  /**
   * Called on the defeated actor with the hero: adds this actor's experience to the hero's and
   * levels the hero up once the threshold is reached.
   */
  public void grantExperience(HeroSprite hero)
  {
    // Kind 9 awards no experience.
    if (kind == 9) {
      return;
    }
    hero.experience += experience;
    // Any overflow is discarded: 25 out of 30 plus an award of 9 gives 34, which levels up and
    // resets to 0, not 4.
    if (hero.experience >= hero.nextLevelExperience)
    {
      hero.level++;
      // After a level-up, health and magic are refilled from the maximums left by refreshStatus,
      // and state 18 plays the level-up effect.
      hero.experience = 0;
      Game.status.refreshStatus();
      hero.health = hero.maxHealth;
      hero.magic = hero.maxMagic;
      hero.setAction((byte)18);
    }
  }

  /**
   * A fixed drop when weaponLevel is above 51; otherwise a drop only when Game.chance(20) passes.
   */
  public void dropItem()
  {
    if (weaponLevel > 51)
      Game.spawnItem(playerX, playerY, weaponLevel, 0);
    else if (Game.chance(20))
    {
      // Item id = level / 5, plus 1 when a second chance(15) roll passes and level is below 40,
      // plus randomInt(5) * 10. At level 12 with no bonus and a roll of 3 this gives 2 + 0 + 30 =
      // 32.
      Game.spawnItem(playerX, playerY, level / 5 + (Game.chance(15) && level < 40 ? 1 : 0) + canvas.randomInt(5) * 10, 0);
    }
  }

  public void loadRunSprites()
  {
    // Each loader copies the per-frame draw offsets into posPrevX and posPrevY and sets the
    // collision box. drawSprite subtracts one of the two offsets depending on facing, and moveBy
    // and tryStep probe with the box.
    posPrevX = Game.altOffsets[frameIndex2][0];
    posPrevY = Game.altOffsets[frameIndex2][1];
    playerWidth = 27;
    playerHeight = 45;
  }

  public void loadWalkSprites()
  {
    posPrevX = Game.enemy2Offsets[frameIndex2][0];
    posPrevY = Game.enemy2Offsets[frameIndex2][1];
    playerWidth = 22;
    playerHeight = 39;
  }

  public void loadGlideSprites()
  {
    posPrevX = Game.enemy13Offsets[frameIndex2][0];
    posPrevY = Game.enemy13Offsets[frameIndex2][1];
    playerWidth = 40;
    playerHeight = 50;
  }

  public void loadJumpSprites()
  {
    posPrevX = Game.enemy16Offsets[frameIndex2][0];
    posPrevY = Game.enemy16Offsets[frameIndex2][1];
    playerWidth = 54;
    playerHeight = 60;
  }

  public void loadClimbSprites()
  {
    posPrevX = Game.enemy17Offsets[frameIndex2][0];
    posPrevY = Game.enemy17Offsets[frameIndex2][1];
    playerWidth = 36;
    playerHeight = 36;
  }

  public void loadSwimSprites()
  {
    posPrevX = Game.enemy18Offsets[frameIndex2][0];
    posPrevY = Game.enemy18Offsets[frameIndex2][1];
    playerWidth = 24;
    playerHeight = 51;
  }

  public void loadFallSprites()
  {
    posPrevX = Game.enemy19Offsets[frameIndex2][0];
    posPrevY = Game.enemy19Offsets[frameIndex2][1];
    playerWidth = 30;
    playerHeight = 48;
  }

  public void loadHoverSprites()
  {
    posPrevX = Game.enemy21Offsets[frameIndex2][0];
    posPrevY = Game.enemy21Offsets[frameIndex2][1];
    playerWidth = 75;
    playerHeight = 60;
  }

  public void loadCrouchSprites()
  {
    posPrevX = Game.enemy20Offsets[frameIndex2][0];
    posPrevY = Game.enemy20Offsets[frameIndex2][1];
    playerWidth = 76;
    playerHeight = 80;
  }

  public void loadDiveSprites()
  {
    posPrevX = Game.enemy22Offsets[frameIndex2][0];
    posPrevY = Game.enemy22Offsets[frameIndex2][1];
    playerWidth = 43;
    playerHeight = 33;
  }

  public void loadSlideSprites()
  {
    playerWidth = 75;
    playerHeight = 70;
    posPrevX = Game.enemy9Offsets[frameIndex2][0];
    posPrevY = Game.enemy9Offsets[frameIndex2][1];
  }

  public void loadAttackSprites()
  {
    posPrevX = Game.enemy14Offsets[frameIndex2][0];
    posPrevY = Game.enemy14Offsets[frameIndex2][1];
    playerWidth = 50;
    playerHeight = 40;
  }

  public void loadShootSprites()
  {
    posPrevX = Game.enemy15Offsets[frameIndex2][0];
    posPrevY = Game.enemy15Offsets[frameIndex2][1];
    // This kind also has a per-frame vertical pivot, and its box size comes from columns 2 and 3
    // of the frame data instead of constants.
    pivotY = Game.enemy15Offsets[frameIndex2][2];
    playerWidth = Game.enemy15Frames[frameIndex2][2];
    playerHeight = Game.enemy15Frames[frameIndex2][3];
  }

  public void loadDefaultSprite()
  {
    // The inline tables in these loaders have a fixed number of rows (8 here), so frameIndex2 must
    // stay below that row count or the lookup throws.
    int[][] arr = { { 18, 18, 5, 1 }, { 4, 27, 12, 1 }, { 43, 12, 22, 1 }, { 43, 12, 4, 1 }, { 42, 12, 4, 1 }, { 9, 21, 10, 2 }, { 25, 13, 4, 1 }, { 7, 26, 7, 1 } };
    posPrevX = arr[frameIndex2][0];
    posPrevY = arr[frameIndex2][1];
    playerWidth = 30;
    playerHeight = 49;
  }

  /**
   * The offsets are fixed, so the frame does not change the draw position.
   */
  public void loadIdleSprites()
  {
    posPrevX = 0;
    posPrevY = -20;
    playerWidth = 44;
    playerHeight = 25;
  }

  public void loadPushSprites()
  {
    int[][] arr = { { 7, 4, 4, 0 }, { 8, 4, 3, 0 }, { 11, 4, 4, -1 }, { -2, 12, 4, 0 }, { 5, 6, -10, 0 }, { 7, 4, 3, 0 }, { 7, 3, 3, 1 }, { 7, 4, 2, 0 } };
    posPrevX = arr[frameIndex2][0];
    posPrevY = arr[frameIndex2][1];
    playerWidth = 35;
    playerHeight = 63;
  }

  public void loadSpinSprites()
  {
    int[][] arr = { { 12, 7, 11, 0 }, { 12, 7, 21, -2 }, { 12, 7, 12, 0 }, { 7, 8, 4, 0 }, { 3, 6, 6, 0 }, { 15, 14, 4, 0 } };
    posPrevX = arr[frameIndex2][0];
    posPrevY = arr[frameIndex2][1];
    playerWidth = 37;
    playerHeight = 40;
  }

  /**
   * Only the box size is set; posPrevX and posPrevY keep the values from the previous loader.
   */
  public void loadBounceSprites()
  {
    playerWidth = 45;
    playerHeight = 40;
  }

  public void loadWalkSpritesAlt()
  {
    int[][] arr = { { 10, 5, 5, 0 }, { 6, 3, 10, 0 }, { 8, 2, 11, 0 }, { 6, 5, 10, 0 }, { 0, 7, 6, 0 }, { 3, 7, 3, 0 }, { -2, 8, 5, 0 } };
    posPrevX = arr[frameIndex2][0];
    posPrevY = arr[frameIndex2][1];
    playerWidth = 31;
    playerHeight = 45;
  }

  public void loadExitSprites()
  {
    int[][] arr = { { 12, 13, 17, 0 }, { 12, 20, 16, 0 }, { 12, 6, 16, 0 }, { -4, 19, 27, 0 }, { 56, 2, 5, 0 }, { 56, 2, -11, 0 }, { 56, 2, -11, 0 }, { 12, 13, 17, 0 }, { -4, 19, 27, 0 }, { -4, 19, 27, 0 } };
    posPrevX = arr[frameIndex2][0];
    posPrevY = arr[frameIndex2][1];
    playerWidth = 31;
    playerHeight = 62;
  }

  /**
   * Hero state steps: death checks first, then one case per state that sets the frame, draw
   * offsets and movement, and queues the next state when its table runs out.
   */
  public void updateHero()
  {
    // Skipped while already dying, so state 7 is not restarted each tick.
    if (state != 7)
    {
      if (health <= 0)
      {
        dead = true;
        health = 0;
        setAction((byte)7);
      }
      // Falling more than 40 px below the map bottom (mapSize[1] cells of 24 px) ends the game at
      // once through game state 15; for a 10-cell-tall map that is y 280.
      if (playerY > TileMapView.mapSize[1] * 24 + 40)
      {
        dead = true;
        health = 0;
        GameStatus.setState((byte)15);
      }
    }
    switch (state)
    {
    // State 4 holds frame 45 until a key release returns the hero to idle.
    case 4:
      frameIndex2 = 45;
      break;
    case 5:
      // Jump rise: 7 ticks, moving up 1 px on the first and 12 px on each later tick, so an
      // unblocked rise covers 73 px before state 6 takes over.
      frameTable = new byte[] { 15, 16, 16, 16, 16, 16, 17 };
      frameIndex2 = frameTable[dirX];

      // Dust effects appear on the second rise tick, placed like those in land().
      if (dirX == 1)
      {
        Game.spawnEffect((playerX + (facingLeft ? -12 : -12)), (playerY + 3), (byte)1, 0, 0, 0);
        Game.spawnEffect((playerX + (facingLeft ? 20 : 15)), (playerY + 3), (byte)1, 1, 0, 0);
      }
      if (facingLeft)
        moveBy(jumpSideways ? -7 : 0, dirX == 0 ? -1 : -12);
      else
        moveBy(jumpSideways ? 7 : 0, dirX == 0 ? -1 : -12);
      if (++dirX < frameTable.length)
        break;
      setAction((byte)6);
      break;
    case 6:
      // Descent: 12 px per tick after the first tick, with no end step; it only stops when moveBy
      // calls land() and land() changes state.
      frameIndex2 = (byte)(dirX == 0 ? 17 : 16);
      if (facingLeft)
        moveBy(jumpSideways ? -7 : 0, dirX == 0 ? 0 : 12);
      else
        moveBy(jumpSideways ? 7 : 0, dirX == 0 ? 0 : 12);
      dirX += 1;
      break;
    // Death: five frames, each tick pushed 10 px against the facing through moveBy, with a
    // vertical hop through drawY.
    case 7:
      frameTable = new byte[] { 27, 28, 28, 29, 30 };
      deltaYTable = new byte[] { 0, -8, -10, -8, 0 };
      frameIndex2 = frameTable[dirX];
      // frameDelay is raised to 300 on each death tick and set back to 100 once the last frame is
      // reached.
      GameMIDlet.frameDelay = 300;
      moveBy(facingLeft ? 10 : -10, 1);
      drawY = deltaYTable[dirX];
      if (++dirX != frameTable.length)
        break;
      // dirX is pinned to the last index, so every later tick repeats this final branch and the
      // hero stays on the last frame.
      dirX = (frameTable.length - 1);
      drawX += playerX;
      drawY += playerY;
      Renderer.drawByteSequence((byte)76, drawX, drawY + 5, facingLeft, Game.heroModules, Game.heroFrames[frameIndex2], 20);
      // The game switches to state 15 only when Game.deathMode is non-zero.
      if (Game.deathMode != 0)
        GameStatus.setState((byte)15);
      GameMIDlet.frameDelay = 100;
      break;
    case 9:
      frameTable = new byte[] { 0, 0, 1, 1, 0, 0, 2, 2 };
      frameIndex2 = frameTable[(dirX % 8)];
      inputBlocked = false;
      // Idle still applies 5 px of gravity each tick unless onSolidGround is set, so stepping off
      // a ledge starts a fall; in free mode moveBy(0, 0) only applies the mode 7 clamps.
      if (onSolidGround)
        moveBy(0, 0);
      else
        moveBy(0, 5);
      if (++dirX != frameTable.length)
        break;
      dirX = 0;

      break;
    case 10:
      frameTable = new byte[] { 18, 19, 20, 21, 22, 23, 24 };
      deltaYTable = new byte[] { 0, 0, 3, 0, 0, 0, 0 };
      frameIndex2 = frameTable[dirX];

      drawY += deltaYTable[dirX];
      // Per-frame horizontal draw corrections for the attack, different for each facing.
      if (facingLeft)
        deltaXTable = new byte[] { 60, 45, 45, 80, -45, -57, -64 };
      else
        deltaXTable = new byte[] { -17, 0, 0, 0, 0, 0, 0 };
      drawX += deltaXTable[dirX];
      dirX += 1;
      // When the combo ends at step 3 or 7, setAction resets dirX to 0, so the length test below
      // fails. Only comboEnd 15 plays all 7 frames and reaches the follow-up roll.
      if (dirX == comboEnd)
        setAction((byte)9);
      if (dirX == frameTable.length) {
        // At the end of the full combo, Game.chance(luck + 10) decides between follow-up attack
        // state 41 and idle; higher luck raises the value passed.
        if (Game.chance(luck + 10)) {
          setAction((byte)41);
        }
        else {
          setAction((byte)9);
        }
      }
      // A 1 px push down keeps ground contact, so the attack can still start a fall.
      moveBy(0, 1);
      break;
    case 11:
      frameTable = new byte[] { 12, 13, 14, 15, 12, 13, 14, 15 };

      frameIndex2 = frameTable[dirX];

      loadCurrentSprites();
      // hitWidth, filled from column 3 of heroOffsets by loadTorso, is used here as a vertical
      // draw shift for the current frame.
      drawY += hitWidth;
      inputBlocked = false;
      moveBy(0, 5);
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    // Skill 0 animation: 12 frames with per-facing horizontal draw corrections and 5 px of gravity
    // each tick.
    case 12:
      frameTable = new byte[] { 37, 38, 39, 37, 38, 39, 40, 41, 42, 43, 44, 44 };

      frameIndex2 = frameTable[dirX];

      if (facingLeft)
        deltaXTable = new byte[] { 45, -7, -51, 45, -7, -51, 0, 48, -58, 10, -10, -10 };
      else {
        deltaXTable = new byte[] { 45, -22, -43, 45, -22, -43, 10, -10, 22, 5, -32, -32 };
      }
      deltaYTable = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 4, 8, 0, 0 };

      drawX += deltaXTable[dirX];
      drawY += deltaYTable[dirX];
      inputBlocked = false;
      moveBy(0, 5);
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);
      break;
    case 13:
      frameTable = new byte[] { 11, 12, 13, 14, 11, 12, 13, 14, 11, 12, 13, 14 };

      frameIndex2 = frameTable[dirX];

      // For skill 1, only the left-facing frames need a horizontal correction.
      if (facingLeft)
      {
        deltaXTable = new byte[] { -10, -10, -9, -5, -10, -10, -9, -5, -10, -10, -9, -5 };
        drawX += deltaXTable[dirX];
      }
      deltaYTable = new byte[] { 3, 0, 2, 2, 3, 0, 2, 2, 3, 0, 2, 2 };
      drawY += deltaYTable[dirX];
      inputBlocked = false;
      moveBy(0, 5);
      if (++dirX != frameTable.length)
        break;
      setAction((byte)9);

      break;
    // Fall: 10 px per tick until land() changes the state.
    case 15:
      frameIndex2 = 16;
      moveBy(0, 10);
      break;
    case 17:
      frameIndex2 = 27;
      // Hit recoil: three ticks lifting the sprite by 2, 4, 2 px and pushing it 5 px per tick
      // against the facing.
      deltaYTable = new byte[] { -2, -4, -2 };
      drawY += deltaYTable[dirX];
      moveBy(facingLeft ? 5 : -5, 0);
      if (++dirX != deltaYTable.length)
        break;
      setAction((byte)9);

      break;
    case 18:
      frameIndex2 = 0;
      // Level-up: one effect on the first tick, then an image that rises 2 px per tick for the
      // remaining nine ticks.
      if (dirX == 0)
        Game.spawnEffect((playerX - playerWidth / 2), playerY, (byte)22, 0, 0, 0);
      else
        Renderer.addImageSprite(91, playerX - 8, playerY - 20 - 2 * dirX, 36, (byte)0, 21);
      if (++dirX != 10)
        break;
      setAction((byte)9);

      break;
    case 21:
      // Free mode walks in four directions by walkDirection: 0 left, 1 right, 2 up, 3 down, at 7
      // px horizontally or 8 px vertically per tick.
      if (onSolidGround)
      {
        frameTable = new byte[] { 0, 0, 1, 1, 0, 0, 2, 2 };
        frameIndex2 = frameTable[dirX];

        switch (walkDirection)
        {
        case 0:
          moveBy(-7, 0);
          break;
        case 1:
          moveBy(7, 0);
          break;
        case 2:
          moveBy(0, -8);
          break;
        case 3:
          moveBy(0, 8);
          break;
        default:
          break;
        }
        if (++dirX >= frameTable.length)
          dirX = 0;
        return;
      }
      // Normal walking moves 7 px per tick in the facing direction with 10 px of gravity, so the
      // hero follows slopes and falls off edges.
      frameTable = new byte[] { 3, 4, 5, 6, 7, 8, 9, 10 };
      frameIndex2 = frameTable[dirX];

      if (facingLeft)
        moveBy(-7, 10);
      else
        moveBy(7, 10);
      if (++dirX >= frameTable.length)
        dirX = 0;
      break;
    // A five-tick dash of 7 px per tick.
    case 24:
      frameIndex2 = 0;
      moveBy(facingLeft ? -7 : 7, 1);
      if (++dirX != 5)
        break;
      setAction((byte)9);
      break;
    // Air attack, started by fire during a jump: four frames, then falling.
    case 25:
      frameTable = new byte[] { 33, 34, 35, 36 };
      if (facingLeft)
        deltaXTable = new byte[] { 0, 0, -10, 10 };
      else
        deltaXTable = new byte[] { -5, -10, 0, 15 };
      drawX += deltaXTable[dirX];

      frameIndex2 = frameTable[dirX];

      if (++dirX != frameTable.length)
        break;
      setAction((byte)15);

      break;
    // The landing state resolves on its first tick: walk if a direction key is held, otherwise
    // idle.
    case 39:
      frameIndex2 = 0;
      if (hasInput)
      {
        setAction((byte)21);
        break;
      }

      setAction((byte)9);
      break;
    // Follow-up attack after a full combo: three frames with 1 px ground pressure each tick.
    case 41:
      frameTable = new byte[] { 24, 25, 26 };
      if (facingLeft)
        deltaXTable = new byte[] { -64, -72, -79 };
      else
        deltaXTable = new byte[] { 0, 0, 9 };
      drawX += deltaXTable[dirX];

      frameIndex2 = frameTable[dirX];

      if (++dirX == frameTable.length)
        setAction((byte)9);

      moveBy(0, 1);
      break;
    default:
      break;
    }
  }

  /**
   * Draws a 40 px background bar and a fill of 40 * health / maxHealth; with 45 of 60 health that
   * is 30 px. Multiplying first avoids integer division truncating to 0.
   */
  public void drawHealthBar(int x, int y)
  {
    Renderer.addBoolShape((byte)1, x, y, 40, 5, true, 20, 15076904, 1000);
    Renderer.addBoolShape((byte)1, x, y, 40 * health / maxHealth, 5, true, 20, 16247048, 1001);
  }

  /**
   * Loads the current frame's offsets, then draws by kind at drawX/drawY. During cutscenes only
   * the hero and kinds 22, 19, 9, 21 and 20 are drawn.
   */
  public void drawSprite()
  {
    if ((canvas.inCutscene) && ((kind != 0) && (kind != 22) && (kind != 19) && (kind != 9) && (kind != 21) && (kind != 20)))
      return;
    loadCurrentSprites();
    // Outside cutscenes, an enemy shows its health bar 50 px above its feet while invulnTimer
    // runs, which is right after a hit, except in mode 10.
    if ((!canvas.inCutscene) && (invulnTimer > 0) && (kind != 0))
      if (GameStatus.mode != 10)
        drawHealthBar(playerX, playerY - 50);
    switch (kind)
    {
    default:
      break;
    case 0:
      // blink while invulnerable
      if ((invulnTimer > 0) && (invulnTimer % 2 == 0) && (GameStatus.mode != 32))
        return;
      if (onSolidGround) {}
      // These hero states draw with no frame offset; the others subtract posPrevY when facing left
      // and posPrevX when facing right.
      if ((state == 21) || (state == 5) || (state == 6) || (state == 15) || (state == 13))
      {
        Renderer.drawByteSequence((byte)76, drawX, drawY + 5, facingLeft, Game.heroModules, Game.heroFrames[frameIndex2], 20);
      }
      else
      {
        Renderer.drawByteSequence((byte)76, drawX + (facingLeft ? -posPrevY : -posPrevX), drawY + 5, facingLeft, Game.heroModules, Game.heroFrames[frameIndex2], 20);
      }break;
    case 2:
      // Most enemy kinds stop drawing once health is negative; kinds 12 and 15 test for state 19
      // instead.
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)23, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, !facingLeft, Game.enemy2Modules, Game.enemy2Frames[frameIndex2], 20);
      break;
    case 4:
      if (health < 0)
        return;
      for (int i = 0; i < Game.enemy4Frames.length; i += 5)
        Renderer.addImageRegionBytes(24, playerX, playerY + 4, Game.enemy4Frames[frameIndex2], 36, !facingLeft ? (byte)1 : (byte)0, 21);
      break;
    case 9:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)59, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, !facingLeft, Game.enemy9Modules, Game.enemy9Frames[frameIndex2], 20);
      break;
    case 10:
      if (health < 0)
        return;
      // Kind 10 writes the offset into the drawX field itself; updateTick clears drawX at the
      // start of the next tick, so it does not build up.
      drawX += (facingLeft ? -posPrevX : -posPrevY);
      Renderer.drawShortSequenceAt((byte)25, drawX, drawY + 5, !facingLeft, Game.enemy10Modules, Game.enemy10Frames[frameIndex2], 20);
      break;
    case 11:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)21, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, !facingLeft, Game.enemy11Modules, Game.enemy11Frames[frameIndex2], 20);
      break;
    case 12:
      if (state == 19)
        return;
      // Kind 12 uses draw layer 9 while dying and 20 otherwise.
      Renderer.addImageRegionBytes(27, drawX, drawY + 5, Game.enemy12Frames[frameIndex2], 36, facingLeft ? (byte)0 : (byte)1, state == 7 ? 9 : 20);
      break;
    case 13:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)32, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, facingLeft, Game.enemy13Modules, Game.enemy13Frames[frameIndex2], 20);
      break;
    case 14:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)93, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, facingLeft, Game.enemy14Modules, Game.enemy14Frames[frameIndex2], 20);
      break;
    case 15:
      if (state == 19)
        return;
      Renderer.addImageRegionBytes(31, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5 + pivotY, Game.enemy15Frames[frameIndex2], 36, facingLeft ? (byte)0 : (byte)1, state == 7 ? 9 : 20);
      break;
    case 16:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)94, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, facingLeft, Game.enemy16Modules, Game.enemy16Frames[frameIndex2], 20);
      break;
    case 17:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)78, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, !facingLeft, Game.enemy17Modules, Game.enemy17Frames[frameIndex2], 20);
      break;
    case 18:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)30, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, !facingLeft, Game.enemy18Modules, Game.enemy18Frames[frameIndex2], 20);
      break;
    case 19:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)82, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, !facingLeft, Game.enemy19Modules, Game.enemy19Frames[frameIndex2], 20);
      break;
    case 20:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)77, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, facingLeft, Game.enemy20Modules, Game.enemy20Frames[frameIndex2], 20);
      break;
    case 21:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)56, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, !facingLeft, Game.enemy21Modules, Game.enemy21Frames[frameIndex2], 20);
      break;
    case 22:
      if (health < 0)
        return;
      Renderer.drawShortSequenceAt((byte)79, drawX + (facingLeft ? -posPrevX : -posPrevY), drawY + 5, !facingLeft, Game.enemy22Modules, Game.enemy22Frames[frameIndex2], 20);
      break;
    }
  }

  /**
   * Maps key codes to hero actions. The codes 48 to 57 are the MIDP keypad digit codes, and each
   * movement or fire digit shares its branch with one negative code. Input is ignored while dead
   * or in a cutscene.
   */
  public void onKeyPressed(int keyCode)
  {
    if (dead)
      return;
    if (canvas.inCutscene)
      return;
    switch (keyCode)
    {
    // Both soft-key codes clear Game.keyQueue and switch the game state, to 23 or 3.
    case -7:
      Game.keyQueue.removeAllElements();
      GameStatus.setState((byte)23);
      break;
    case -6:
      GameStatus.setState((byte)3);
      Game.keyQueue.removeAllElements();
      break;
    case 53:
    case -5:
      // Fire from idle or walking first gives way to a busy game, then to interaction, doors and
      // items; only if none of these applies does a new attack start with comboEnd 3.
      if (state == 9 || state == 21) {
        if (canvas.isBusy())
          break;
        if (canvas.canInteract()) {
          canvas.interact();
          break;
        } else if (canvas.tryUseDoor() || canvas.tryUseItem())
          break;
        setAction((byte)10);
        comboEnd = 3;
      } else if ((state == 10) && (comboEnd == 3)) {
        // Pressing again during the attack extends the combo from 3 to 7, and then to 15, which
        // plays the full table.
        comboEnd = 7;
      } else if ((state == 10) && (comboEnd == 7)) {
        comboEnd = 15;
      } else if (state == 6 || state == 5) {
        // Fire during either jump state starts air attack 25.
        setAction((byte)25);
      }
      break;
    case 54:
    case -4:
      // Records the right key so its release can be matched; hasInput lets setAction keep the hero
      // walking.
      inputHistory[1] = keyCode;
      hasInput = true;
      heldLeft = false;
      if (state == 9)
      {
        facingLeft = false;
        setAction((byte)21);
        walkDirection = 1;
      }
      else if ((state == 5) || (state == 6))
      {
        // In mid-jump a direction key only sets facing and re-enables the sideways drift.
        facingLeft = false;
        jumpSideways = true;
      }
      break;
    case 52:
    case -3:
      inputHistory[0] = keyCode;
      hasInput = true;
      heldLeft = true;
      if (state == 9)
      {
        // In free mode, pressing left does not turn the sprite; it only sets walkDirection.
        if (!onSolidGround)
          facingLeft = true;
        setAction((byte)21);
        walkDirection = 0;
      }
      else if ((state == 5) || (state == 6))
      {
        facingLeft = true;
        jumpSideways = true;
      }
      break;
    case 56:
    case -2:
      if (state != 9)
        break;
      // Down from idle walks down in free mode; otherwise it enters state 4, which holds frame 45.
      if (onSolidGround)
      {
        setAction((byte)21);
        walkDirection = 3;
      }
      else
      {
        setAction((byte)4);
      }break;
    case 50:
    case -1:
      // Up jumps, or walks up in free mode; the jump drifts sideways only if the hero was already
      // walking.
      if ((state != 9) && (state != 21))
        break;
      if (onSolidGround)
      {
        setAction((byte)21);
        walkDirection = 2;
      }
      else
      {
        if (state == 21)
          jumpSideways = true;
        else
          jumpSideways = false;
        setAction((byte)5);
      }
      break;
    case 48:
      System.out.println("x:" + Game.player.playerX + "y:" + Game.player.playerY);
      break;
    // Keys 49 and 51 are fixed diagonal jumps, left and right.
    case 49:
      if ((state != 9) && (state != 21))
        break;
      jumpSideways = true;
      facingLeft = true;
      setAction((byte)5);
      break;
    case 51:
      if ((state != 9) && (state != 21))
        break;
      jumpSideways = true;
      facingLeft = false;
      setAction((byte)5);
      break;
    case 55:
      inputHistory[2] = keyCode;
      // Cycles selectedSkill through 0, 1, 2 and back to 0.
      if (++selectedSkill <= 2)
        break;
      selectedSkill = 0;
      break;
    case 57:
      // Casting needs idle or walking and more than 30 magic, plus canvas.hasSpecial for skill 2.
      // With 31 magic a cast leaves 1; exactly 30 is refused.
      if ((state != 9) && (state != 21) || (magic <= 30) || (selectedSkill == 2 && !canvas.hasSpecial))
        break;
      switch (selectedSkill)
      {
      case 0:
        setAction((byte)12);
        break;
      case 1:
        setAction((byte)13);
        // Skill 1 also spawns a projectile at chest height into Game.playerShots while its
        // animation plays.
        Game.spawnProjectile((playerX + (facingLeft ? -30 : -8)), (playerY + 18), 50, facingLeft, 10, 0, 56, 56, 0, Game.playerShots);
        break;
      case 2:
        if (canvas.hasSpecial)
          canvas.useSpecial();
        break;
      default:
        break;
      }

      magic -= 30;
      break;
    default:
      break;
    }
  }

  /**
   * Clears the released key's slot. A release of anything other than the skill key also stops
   * walking, crouching and windup.
   */
  public void onKeyReleased(int keyCode)
  {
    if (canvas.inCutscene)
      return;
    // Releasing the skill-cycle key only frees its slot and returns, so movement is unaffected.
    if (inputHistory[2] == keyCode)
    {
      inputHistory[2] = -999;

      return;
    }
    if (inputHistory[0] == keyCode)
    {
      // hasInput is a single flag, so releasing either direction key clears it even while the
      // other is held.
      hasInput = false;
      inputHistory[0] = -999;

      jumpSideways = false;
    }
    if (inputHistory[1] == keyCode)
    {
      hasInput = false;
      inputHistory[1] = -999;

      jumpSideways = false;
    }
    // nextState is also checked, so a walk queued on this same tick is cancelled; the 1 px move
    // gives gravity a chance to start a fall.
    if ((state == 21) || (nextState == 21) || (state == 23) || (state == 4))
    {
      setAction((byte)9);
      moveBy(0, 1);
    }
  }

  private void playSoundInternal(int x, int y, int frame, boolean flipped)
  {
    Object sound = null;
    byte[] frameData = Game.heroFrames[frame];
    for (int i = 0; i < frameData.length; i += 5)
    {
    }
  }

  /**
   * Picks the offset and box loader for this kind; kinds with no case keep the previous values.
   */
  public void loadCurrentSprites()
  {
    switch (kind)
    {
    case 0:
      loadTorso();
      break;
    case 2:
      loadWalkSprites();
      break;
    case 4:
      loadIdleSprites();
      break;
    case 9:
      loadSlideSprites();
      break;
    case 10:
      loadWalkSpritesAlt();
      break;
    case 11:
      loadExitSprites();
      break;
    case 12:
      // Kind 12 takes its box size straight from columns 2 and 3 of its frame data and leaves the
      // draw offsets untouched.
      playerWidth = Game.enemy12Frames[frameIndex2][2];
      playerHeight = Game.enemy12Frames[frameIndex2][3];
      break;
    case 13:
      loadGlideSprites();
      break;
    case 14:
      loadAttackSprites();
      break;
    case 15:
      loadShootSprites();
      break;
    case 16:
      loadJumpSprites();
      break;
    case 17:
      loadClimbSprites();
      break;
    case 18:
      loadSwimSprites();
      break;
    case 19:
      loadFallSprites();
      break;
    case 20:
      loadCrouchSprites();
      break;
    case 21:
      loadHoverSprites();
      break;
    case 22:
      loadDiveSprites();
      break;
    default:
      break;
    }
  }

  /**
   * Hero frames carry four columns: two draw offsets, a vertical pivot, and hitWidth, which state
   * 11 uses as a draw shift. The box is fixed at 24 by 36.
   */
  public void loadTorso()
  {
    posPrevX = Game.heroOffsets[frameIndex2][0];
    posPrevY = Game.heroOffsets[frameIndex2][1];
    pivotY = Game.heroOffsets[frameIndex2][2];
    hitWidth = Game.heroOffsets[frameIndex2][3];
    playerWidth = 24;
    playerHeight = 36;
  }

  /**
   * Queues a state for the next tick and resets dirX. It has two side rules: an enemy entering
   * death heals the hero, and idle becomes walking while a direction key is held.
   */
  public void setAction(byte newState)
  {
    // Each enemy death request gives the hero 5 health and 5 magic, capped at the maximums; 298 of
    // 300 becomes 300.
    if ((newState == 7) && (kind != 0))
    {
      Game.player.health += 5;
      Game.player.magic += 5;
      if (Game.player.health > Game.player.maxHealth)
        Game.player.health = Game.player.maxHealth;
      if (Game.player.magic > Game.player.maxMagic)
        Game.player.magic = Game.player.maxMagic;
    }
    // going idle while a direction key is held keeps walking
    if ((newState == 9) && (state != 21))
      if (hasInput)
      {
        // Only when not already walking: the hero turns to the held side and walking is queued in
        // place of idle.
        facingLeft = heldLeft;
        nextState = 21;
        dirX = 0;
        return;
      }
    dirX = 0;
    nextState = newState;
  }

  /**
   * Hit handling for an actor in idle or landing state: it rolls damage like tryDamage, but a kill
   * sets exploded, so death starts through land(), and awards experience.
   */
  public void tryFire(boolean magic)
  {
    if ((invulnTimer > 0) || (health <= 0))
      return;
    if ((state != 9) && (state != 39))
      return;
    int damage = 0;
    // Physical damage = random(hero min, hero max) - defense. Magic damage is a roll from
    // magicAttack ± magicAttack/8, minus magicDefense; with 80 and 16 that is random(54, 74).
    // Either result is raised to at least 1.
    if (!magic)
      damage = canvas.random(Game.player.minAttack, Game.player.maxAttack) - defense;
    else
      damage = canvas.random(Game.player.magicAttack - magicDefense - Game.player.magicAttack / 8, Game.player.magicAttack + Game.player.magicAttack / 8 - magicDefense);
    if (damage < 1)
      damage = 1;
    // Shows the damage number above the head; the damage is passed as the last argument.
    Game.spawnEffect(playerX, playerY - playerHeight, (byte)21, 0, 0, damage);
    if (invulnTimer == 0)
    {
      health -= damage;
      invulnTimer = ((byte)4);
      if (health <= 0)
      {
        exploded = true;
        grantExperience(Game.player);
      }
      else
      {
        Game.spawnEffect(playerX + (facingLeft ? 7 : 10), playerY - 7, (byte)5, facingLeft ? 1 : 0, 0, 0);
      }
    }
  }

  /**
   * Hero hit on an enemy. Each boss kind is immune until its bossUnlocked entry is 1, kind 19 also
   * while questStep is 11, and hits are ignored during invulnerability or in states 19, 7, 12, 13
   * and 11.
   */
  public void tryDamage(boolean magic)
  {
    if (kind == 20)
      if (canvas.bossUnlocked[1] != 1)
        return;
    if (kind == 19)
      if ((canvas.bossUnlocked[3] != 1) || (canvas.questStep == 11))
        return;
    if (kind == 22)
      if (canvas.bossUnlocked[5] != 1)
        return;
    if (kind == 21)
      if (canvas.bossUnlocked[6] != 1)
        return;
    if (kind == 9)
      if (canvas.bossUnlocked[8] != 1)
        return;
    if (invulnTimer > 0)
      return;
    if ((state == 19) || (state == 7) || (state == 12) || (state == 13) || (state == 11) || (health <= 0))
      return;
    int damage = 0;
    if (!magic)
      damage = canvas.random(Game.player.minAttack, Game.player.maxAttack) - defense;
    else
      damage = canvas.random(Game.player.magicAttack - magicDefense - Game.player.magicAttack / 8, Game.player.magicAttack + Game.player.magicAttack / 8 - magicDefense);
    if (damage < 1)
      damage = 1;
    Game.spawnEffect(playerX, playerY - playerHeight, (byte)21, 0, 0, damage);
    if (invulnTimer == 0)
    {
      health -= damage;
      invulnTimer = ((byte)4);
      // On a kill, health is clamped to 0. Bosses and kinds 14 and 15 skip effect 8; every kind
      // then enters death and pays out experience.
      if (health <= 0)
      {
        health = 0;
        if ((kind != 21) && (kind != 22) && (kind != 9) && (kind != 19) && (kind != 14) && (kind != 15))
          Game.spawnEffect(playerX + 5, playerY + 10 + 5, (byte)8, facingLeft ? 1 : 0, 0, 0);
        setAction((byte)7);
        grantExperience(Game.player);
      }
      else
      {
        // A surviving actor flinches into state 17 only if it is not mid-attack or mid-windup, so
        // its attack still finishes.
        if ((state != 10) && (state != 23))
          setAction((byte)17);
        Game.spawnEffect(playerX + (facingLeft ? 7 : 10), playerY - 7, (byte)5, facingLeft ? 1 : 0, 0, 0);
      }
    }
  }

  /**
   * Applies a hit of attack minus defense, at least 1, and gives 15 ticks of invulnerability, much
   * longer than the 4 the hero's hits give enemies.
   */
  public void takeDamage(int attack, int defense)
  {
    if ((state == 19) || (state == 7) || (state == 12) || (state == 13))
      return;
    // With attack 50 and defense 20, the actor loses 30.
    int i = attack - defense;
    if (i < 1)
      i = 1;

    if (invulnTimer == 0)
    {
      health -= i;
      invulnTimer = ((byte)15);
      if (health <= 0)
      {
        setAction((byte)7);
      }
      else
      {
        setAction((byte)17);
        Game.spawnEffect(playerX + (facingLeft ? 7 : 10), playerY - 7, (byte)5, facingLeft ? 1 : 0, 0, 0);
      }
    }
  }

  /**
   * Same gating as tryDamage except the questStep check. It deals double the hero's physical roll
   * and knocks a survivor into state 40.
   */
  public void takeFallDamage()
  {
    if (kind == 20)
      if (canvas.bossUnlocked[1] != 1)

        return;
    if (kind == 19)
      if (canvas.bossUnlocked[3] != 1) {

        return;
      }
    if (kind == 22)
      if (canvas.bossUnlocked[5] != 1) {
        return;
      }
    if (kind == 21)
      if (canvas.bossUnlocked[6] != 1) {
        return;
      }
    if (kind == 9)
      if (canvas.bossUnlocked[8] != 1) {
        return;
      }
    if (invulnTimer > 0) {
      return;
    }
    if ((state == 19) || (state == 7) || (state == 12) || (state == 13)) {
      return;
    }

    int i = canvas.random(Game.player.minAttack, Game.player.maxAttack) - defense;
    // Doubled after subtracting defense: a roll of 40 against defense 10 deals 60.
    i *= 2;
    if (i < 1)
      i = 1;
    if (invulnTimer == 0)
    {
      health -= i;
      invulnTimer = ((byte)4);
      if (health <= 0)
      {
        if ((kind != 21) && (kind != 22) && (kind != 9) && (kind != 19) && (kind != 14) && (kind != 15))
          Game.spawnEffect(playerX, playerY + 10, (byte)8, facingLeft ? 1 : 0, 0, 0);
        setAction((byte)7);
      }
      else
      {
        // Survivors go into knockback state 40 instead of flinching; each enemy update slides the
        // actor there for a few ticks.
        setAction((byte)40);
        Game.spawnEffect(playerX + (facingLeft ? 7 : 10), playerY - 7, (byte)5, facingLeft ? 1 : 0, 0, 0);

      }
    }
  }

  /**
   * Sets hero maximums and stats from difficulty without touching current health or magic.
   * Difficulty 2 gives maxHealth 340, maxMagic 140, attack 36, defense 10, magicAttack 60,
   * magicDefense 10 and a threshold of 22.
   */
  public void setDifficulty(int difficulty)
  {
    maxHealth = (300 + difficulty * 20);
    maxMagic = (100 + difficulty * 20);
    attack = (20 + difficulty * 8);
    defense = (difficulty * 5);
    magicAttack = (20 + difficulty * 20);
    magicDefense = (difficulty * 5);
    nextLevelExperience = (difficulty * difficulty * 3 + 10);
  }

  /**
   * Builds an enemy from a spawn record: data[0] and data[1] are x and y, data[2] is the kind, a
   * non-zero data[3] faces left, data[4] is patrolRange and data[5] is the level. At least six
   * entries are read.
   */
  public void restore(short[] data)
  {
    idleDelay = canvas.random(15, 25);
    playerX = data[0];
    drawX = playerX;
    playerY = data[1];
    drawY = playerY;
    kind = ((byte)data[2]);
    if (data[3] == 0)
      facingLeft = false;
    else
      facingLeft = true;
    patrolRange = data[4];
    // Setting state to 21 before setAction matters: setAction(9) for bosses then skips the walk
    // conversion, which only applies when state is not 21.
    state = 21;
    homeX = ((short)playerX);
    homeY = ((short)playerY);
    switch (kind)
    {
    case 2:
    case 4:
    case 13:
      setAction((byte)21);
      walkStep = 2;
      break;
    // Boss kinds start idle, facing left, with boss stats, and return early. Level 10 gives
    // maxHealth 1500, attack 250, defense 100, magicAttack 150 and experience 60.
    case 9:
    case 19:
    case 20:
    case 21:
    case 22:
      setAction((byte)9);
      walkStep = 6;
      facingLeft = true;
      level = data[5];
      maxHealth = (1000 + level * 50);
      maxMagic = (60 + level * 5);
      attack = (100 + level * 15);
      defense = (level * 10);
      magicAttack = (50 + level * 10);
      magicDefense = (level * 5);
      experience = (6 * level);
      health = maxHealth;
      hasInput = false;
      return;
    case 12:
      // Kind 12 starts straight in state 10, which is its pacing state.
      state = 10;
      setAction((byte)10);
      break;
    case 18:
      setAction((byte)21);
      walkStep = 2;
      // setAction(21) matches the current state, so updateTick will not reset dirX, and this 3
      // offsets the walk phase.
      dirX = 3;
      break;
    default:
      setAction((byte)21);
      walkStep = 6;
      break;
    }
    // Normal stats: level 5 gives maxHealth 210, attack 140, defense 40, magicAttack 180 and
    // experience 15. Kinds 4 and 12 then lower attack to level * 15 + 30, which is 105.
    level = data[5];
    maxHealth = (60 + level * 30);
    maxMagic = (60 + level * 5);
    attack = (level * 20 + 40);
    defense = (level * 8);
    magicAttack = (80 + level * 20);
    magicDefense = (level * 8);
    experience = (3 * level);
    health = maxHealth;
    hasInput = false;
    if ((kind == 4) || (kind == 12))
      attack = (level * 15 + 30);
  }

  public void keepAttacking(ActorState actor, ActorState target, int range)
  {
    if (health <= 0)
      return;
    int actorCenterX = actor.playerX + actor.playerWidth / 2;
    int targetCenterX = target.playerX + target.playerWidth / 2;

    // Re-enters attack state 10 whenever the actor is alive and not already attacking.
    if (state != 10)
      setAction((byte)10);
  }

  // patrol around the home point and turn to attack a target in range
  public void patrol(ActorState actor, ActorState target, int range)
  {
    // Dead actors do nothing.
    if (health <= 0)
      return;
    int actorCenterX = actor.playerX + actor.playerWidth / 2;
    int targetCenterX = target.playerX + target.playerWidth / 2;

    hitCounter += 1;
    switch (actor.state)
    {
    case 21:
      // Every 20 walking ticks, dirX resets and a Game.chance(50) roll may start pause state 42.
      // dirX is the same counter the walk animation reads, which is why the walk tables are
      // indexed with a modulo.
      if (++dirX == 20)
      {
        dirX = 0;
        if (Game.chance(50))
          setAction((byte)42);
      }


      // Turn to attack only if the target's center lies in [homeX - patrolRange, homeX +
      // patrolRange + 30], within 30 px vertically and within range horizontally, and canTurn is
      // set. With home 200, patrolRange 80, range 60, actor at 250 and target at 220, the actor
      // faces left and winds up.
      if ((targetCenterX <= actor.homeX + actor.patrolRange + 30) && (targetCenterX >= actor.homeX - actor.patrolRange) && (Math.abs(target.playerY - actor.playerY) < 30) && (canTurn) && (Math.abs(actorCenterX - targetCenterX) < range))
      {
        // Equal centers match neither branch, so walking continues below.
        if (actorCenterX > targetCenterX)
        {
          facingLeft = true;
          setAction((byte)23);
          canTurn = false;
          return;
        }if (actorCenterX < targetCenterX)
        {
          facingLeft = false;
          canTurn = false;
          setAction((byte)23);
          return;
        }
      }
      if (actor.facingLeft)
      {
        // Walking left turns around once the center passes homeX; turning re-arms canTurn.
        if (actorCenterX < homeX)
        {
          actor.facingLeft = false;
          canTurn = true;

        }
        else {
          tryStep(-actor.walkStep, 1);
        }

      }
      else
      {
        // Every right-facing tick re-arms canTurn, and the actor turns at homeX + patrolRange.
        canTurn = true;
        if (actorCenterX > homeX + patrolRange)
        {
          actor.facingLeft = true;

        }
        else {
          tryStep(actor.walkStep, 1);
        }
      }
      break;

    case 42:
      // The pause lasts idleDelay ticks, then walking resumes, a coin flip may reverse facing, and
      // the next delay is rerolled.
      if (++dirX == idleDelay)
      {
        setAction((byte)21);
        if (Game.chance(50))
          facingLeft = (!facingLeft);
        idleDelay = canvas.random(15, 25);
      }
      break;
    default:
      break;

    }

  }

  /**
   * Moves stepX when the ground beside the center is solid and flat and nothing blocks at 12 px
   * above the feet. At an edge, slope or wall it turns toward homeX; a gap or slope also snaps the
   * feet to the 24-pixel row.
   */
  public void tryStep(int stepX, int stepY)
  {
    int i = playerX + stepX + playerWidth / 2;
    // The ground counts as plain only if the foot point is neither passable nor a slope, and the
    // head point is not a slope either.
    if ((!Game.tileMap.isPassable(i, playerY + stepY)) && (!Game.tileMap.isFloorB(i, playerY + stepY)) && (!Game.tileMap.isFloorA(i, playerY + stepY)) && (!Game.tileMap.isFloorB(i, playerY + stepY - playerHeight)) && (!Game.tileMap.isFloorA(i, playerY + stepY - playerHeight)))
    {
      // The tile 12 px above the feet must be free; otherwise it is treated as a wall.
      if (Game.tileMap.isFree(i, playerY - 12))
      {
        playerX = ((short)(playerX + stepX));
      }
      else if (i < homeX)
      {
        // Left of home the actor faces right but still moves by stepX this tick. With homeX 200
        // and probe 150 walking left by 2, it ends 2 px further left and walks back on the next
        // patrol tick.
        facingLeft = false;
        playerX = ((short)(playerX + stepX));
      }
      else
      {
        facingLeft = true;
        playerX = ((short)(playerX - stepX));
      }
      return;
    }
    // At a gap or slope the feet snap to one pixel above the 24-pixel row containing the probe,
    // e.g. playerY 95 and stepY 1 give 96/24*24 - 1 = 95.
    playerY = ((short)((playerY + stepY) / 24 * 24 - 1));
    if (i < homeX)
    {
      facingLeft = false;
      playerX = ((short)(playerX + stepX));
    }
    else
    {
      facingLeft = true;
      playerX = ((short)(playerX - stepX));
    }
  }
}
