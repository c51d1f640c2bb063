/*
 * Plays looping MIDI background tracks through the MIDP media API. The constructor builds one
 * realized Player per TRACK_FILES entry from the /mid/ resource folder into a shared static array,
 * and the static methods address those players by track index. play stops every track before
 * prefetching and starting the chosen one. stop also deallocates, which is why play prefetches
 * again each time. Until the constructor has run the slots are null, and play or stop then do
 * nothing, because the resulting exception is caught.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    static String[] TRACK_FILES;
    static String[] TRACK_TYPES;
    private static Player[] players;
    static boolean musicEnabled;
    static boolean autoPlay;
    
    public MusicPlayer() {
        for (int i = 0; i < players.length; ++i) {
            InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/mid/").append(MusicPlayer.TRACK_FILES[i]).toString());
            try {
                MusicPlayer.players[i] = Manager.createPlayer(stream, "audio/midi");
                MusicPlayer.players[i].realize();
                // A loop count of -1 makes the track repeat until it is stopped.
                MusicPlayer.players[i].setLoopCount(-1);
            }
            catch (Exception e) {
                // A track that fails here keeps a null slot, so later play or stop calls on it end
                // inside their catch blocks.
                e.printStackTrace();
                try {
                    stream.close();
                }
                catch (Exception ex) {}
            }
        }
    }
    
    public static void play(final int track) {
        if (MusicPlayer.musicEnabled) {
            stopAll();
            try {
                // The chosen track was deallocated by stopAll just before, so it must be
                // prefetched again before start.
                MusicPlayer.players[track].prefetch();
                MusicPlayer.players[track].start();
            }
            catch (Exception ex) {}
        }
    }
    
    public static final void stop(final int track) {
        try {
            MusicPlayer.players[track].stop();
            MusicPlayer.players[track].deallocate();
        }
        catch (Exception ex) {}
    }
    
    public static final void stopOthers(final int track) {
        for (int i = 0; i < MusicPlayer.players.length; ++i) {
            if (i != track) {
                stop(i);
            }
        }
    }
    
    public static final void stopAll() {
        for (int i = 0; i < MusicPlayer.players.length; ++i) {
            stop(i);
        }
    }
    
    public static final void closeAll() {
        for (int i = 0; i < MusicPlayer.players.length; ++i) {
            if (MusicPlayer.players[i] != null) {
                MusicPlayer.players[i].close();
            }
        }
    }
    
    static {
        MusicPlayer.TRACK_FILES = new String[] { "menu.mid", "shanjiao.mid", "cunzi.mid", "shulin.mid", "dongxue.mid" };
        MusicPlayer.TRACK_TYPES = new String[] { "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi" };
        MusicPlayer.players = new Player[MusicPlayer.TRACK_FILES.length];
        MusicPlayer.musicEnabled = true;
        MusicPlayer.autoPlay = true;
    }
}
