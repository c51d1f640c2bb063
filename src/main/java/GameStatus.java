/*	The screen on show (3 menu, 7 playing, 15 game over, 23 status) and the hero's status*/
public final class GameStatus {
    static byte mode;
    int[] eventFlags = new int[8];

    static void setState(byte newMode) {
        mode = newMode;
        // Entering the menu always restarts track 0.
        if (mode == 3) {
            MusicPlayer.play(0);
        }
    }

    void refreshStatus() {
        HeroSprite player = Game.player;
        player.setDifficulty(player.level);
        // The spread is taken from attack after setDifficulty: an attack of 40 gives 35 to 45.
        player.minAttack = player.attack - player.attack / 8;
        player.maxAttack = player.attack + player.attack / 8;
    }
}
