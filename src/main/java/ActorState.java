/*	Holds data of one object on the level*/
public abstract class ActorState
{
	/**
	 * Values for the byte field kind. The numbering has gaps (8, 16, 26, 27, 31 to 34), and no
	 * constant here holds those values.
	 */
	public static final byte KIND_0      = 0;
	public static final byte KIND_1      = 1;
	public static final byte KIND_2      = 2;
	public static final byte KIND_3      = 3;
	public static final byte KIND_4     = 4;
	public static final byte KIND_5      = 5;
	public static final byte KIND_6      = 6;
	public static final byte KIND_7      = 7;
	public static final byte KIND_9    = 9;
	public static final byte KIND_10   = 10;
	public static final byte KIND_11   = 11;
	public static final byte KIND_12   = 12;
	public static final byte KIND_13   = 13;
	public static final byte KIND_14   = 14;
	public static final byte KIND_15   = 15;

	public static final byte KIND_17   = 17;
	public static final byte KIND_18   = 18;
	public static final byte KIND_19   = 19;
	public static final byte KIND_20   = 20;
	public static final byte KIND_21   = 21;
	public static final byte KIND_22   = 22;
	/**
	 * KIND_23A and KIND_23B are both 23. A kind value cannot tell them apart, and they cannot both
	 * be case labels in one switch.
	 */
	public static final byte KIND_23A  = 23;
	public static final byte KIND_23B  = 23;
	public static final byte KIND_24   = 24;

	public static final byte KIND_25 = 25;
	public static final byte KIND_28 = 28;

	public static final byte KIND_29 = 29;
	public static final byte KIND_30 = 30;

	public static final byte KIND_35   = 35;
	public static final byte KIND_36   = 36;
	public static final byte KIND_37   = 37;
	public static final byte KIND_38 = 38;

	public static final byte KIND_39 = 39;
	public static final byte KIND_40 = 40;
	public static final byte KIND_41   = 41;
	public static final byte KIND_42   = 42;

	public byte state;
	public int  playerX, playerY;
	public int  playerWidth, playerHeight;

	public int walkDirection;
	public int drawX;

	public int drawY;

	public int  posPrevX, posPrevY;
	public int  pivotY;


	public int hitWidth;

	/**
	 * Starts at 6 while maxHealth starts at 0, so health stays above maxHealth until both are set.
	 */
	public int health			= 6;
	public int maxHealth;
	public int timer;

	public int jumpSpeed;

	public int magic;
	public int maxMagic;
	public int attack;

	public int velX;
	public int score;
	public int defense;
	public int level;
	public int magicDefense;
	public int experience;

	public int nextLevelExperience;

	public boolean facingLeft;

	public byte walkStep;
	public int dirX;

	/**
	 * homeX and patrolRange are short while homeY is int, so only these two are limited to
	 * -32768..32767.
	 */
	public short homeX 	= 0;
	public int homeY;
	public short patrolRange  	= 0;

	public byte kind;
}
