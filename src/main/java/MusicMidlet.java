/*
 * Runs the MIDlet, sets up the game canvas and its thread, and plays music whose tracks are stored
 * as blocks of one resource. Tracks 0 to 9 are prefetched into their own players by prefetchAll
 * and started by a background thread that polls pendingFlags every 111 ms; requestPlay and
 * requestStop only set those flags. Tracks from 10 up share player slot 10, which playTrack
 * reloads and starts on the caller's thread. currentTrack tells stopCurrent and resumeTrack which
 * player is live.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MusicMidlet extends MIDlet implements Runnable {
    public static Display display;
    public static GameCanvas canvas;
    public static MusicMidlet instance;
    private static Thread canvasThread;
    // pairs of resource position and length, one pair per track
    private static final int[] trackTable = { 29404, 455, 29859, 429, 30288, 476, 30764, 280, 31044, 175, 31219, 193, 31412,
        416, 31828, 128, 31956, 102, 32058, 5173, 37231, 4437, 41668, 3148, 44816, 1427, 46243, 916, 47159, 3023 };
    // low byte: track, 0x100: loop, 0x200: play request, 0x400: stop request
    private static int pendingFlags = 0;
    /**
     * -1 when no track is known; otherwise the index last started.
     */
    private static int currentTrack = -1;
    /**
     * Slots 0 to 9 hold preloaded tracks and slot 10 the shared player; the other slots stay
     * empty.
     */
    private final static Player[] players = new Player[15];
    
    public MusicMidlet() {
        // The instance, display and canvas are published in static fields before the polling
        // thread in run starts.
        MusicMidlet.instance = this;
        MusicMidlet.display = Display.getDisplay(this);
        MusicMidlet.canvas = new GameCanvas(this);
        new Thread(this).start();
        MathUtil.setMode(2);
    }
    
    public final void startApp() {
        // Only the first start shows the canvas and starts its thread; a later start finds
        // canvasThread set and does nothing.
        if (MusicMidlet.canvasThread == null) {
            MusicMidlet.display.setCurrent(MusicMidlet.canvas);
            (MusicMidlet.canvasThread = new Thread(MusicMidlet.canvas)).start();
        }
    }
    
    public final void pauseApp() {
    }
    
    public final void destroyApp(final boolean unconditional) {
        MusicMidlet.canvasThread = null;
    }
    
    public static final int getCurrentTrack() {
        return MusicMidlet.currentTrack;
    }
    
    /**
     * The block's first byte picks the format, 0 for MIDI and anything else for AMR. The stream
     * skips that byte and reads the length held in the table entry after tableIndex, so track 3
     * uses tableIndex 6 and length trackTable[7]. Any failure gives null.
     */
    private static final Player createPlayer(final int tableIndex, final byte[] data) {
        final String contentType = (data[0] == 0) ? "audio/midi" : "audio/amr";
        try {
            return Manager.createPlayer(new ByteArrayInputStream(data, 1, MusicMidlet.trackTable[tableIndex + 1]), contentType);
        }
        catch (Throwable t) {
            return null;
        }
    }
    
    public static final void prefetchAll() {
        try {
            // Loads and prefetches tracks 0 to 9 in order; an error stops the loop and leaves the
            // later slots empty.
            for (int i = 0; i != 10; ++i) {
                final int tableIndex = i << 1;
                GameCanvas.loadBlock(MusicMidlet.trackTable[tableIndex], MusicMidlet.trackTable[tableIndex + 1]);
                (MusicMidlet.players[i] = createPlayer(tableIndex, GameCanvas.dataBuffer)).prefetch();
            }
        }
        catch (Throwable t) {}
    }

    // queues a switch to a preloaded track; the run loop starts it
    public static synchronized final void requestPlay(final int track, final boolean loop) {
        // Music is skipped unless the audio setting equals 1, and while a match is paused.
        if (GameCanvas.statusFlags[4] != 1 || (GameState.nextState != -1 && GameState.paused)) 
            return;
        
        // A shared-slot track that is still started is not interrupted by a
        // queued request.
        if (MusicMidlet.currentTrack == 10 || MusicMidlet.currentTrack == 11)
            if (MusicMidlet.players[10] != null && MusicMidlet.players[10].getState() == Player.STARTED) return;
        
        if (MusicMidlet.currentTrack == 9 && MusicMidlet.players[9].getState() == Player.STARTED) return;
        // Assigning rather than or-ing replaces any request still pending. Both the play and stop
        // bits are set, so the poller stops the current track before starting this one; track 4
        // with loop gives 0x704.
        MusicMidlet.pendingFlags = (track | 0x600);
        if (loop) {
            MusicMidlet.pendingFlags |= 0x100;
        }
    }

    // loads the track into the shared player if needed and starts it right away on the calling thread
    public static final void playTrack(final int track) {
        if (GameCanvas.statusFlags[4] != 1) return;
        try {
            boolean reload = false;
            if (null == MusicMidlet.players[10]) {
                reload = true;
            }
            else if (track != MusicMidlet.currentTrack) {
                reload = true;
                MusicMidlet.players[10].close();
            }
            if (reload) {
                GameCanvas.openResource("/0");
                final int tableIndex = track << 1;
                GameCanvas.loadBlock(MusicMidlet.trackTable[tableIndex], MusicMidlet.trackTable[tableIndex + 1]);
                (MusicMidlet.players[10] = createPlayer(tableIndex, GameCanvas.dataBuffer)).prefetch();
                GameCanvas.releaseBuffers();
            }
            // An already started shared player is left running; otherwise the current track is
            // stopped first, so two players do not sound at once.
            if (Player.STARTED != MusicMidlet.players[10].getState()) {
                stopCurrent();
                MusicMidlet.currentTrack = track;
                MusicMidlet.players[10].start();
            }
        }
        catch (Throwable t) {}
    }

    public static final void resumeTrack() {
        if (GameCanvas.statusFlags[4] != 1) return;
        if (MusicMidlet.currentTrack >= 10) { // only tracks from index 10 on use the shared player
            // A closed or never built shared player is rebuilt and started by playTrack.
            if (null == MusicMidlet.players[10]) {
                playTrack(MusicMidlet.currentTrack);
                return;
            }
            try {
                if (Player.STARTED != MusicMidlet.players[10].getState()) {
                    MusicMidlet.players[10].start();
                }
            }
            catch (Throwable t) {}
        }
    }

    public static synchronized final void requestStop() {
        // Or-ing keeps a pending play request, so stop and play can both run on the next poll,
        // stop first.
        MusicMidlet.pendingFlags |= 0x400;
    }

    private static final void stopCurrent() {
        if (MusicMidlet.currentTrack < 0)
            return;
        
        try {
            // preloaded tracks
            if (MusicMidlet.currentTrack < 10) {
                MusicMidlet.players[MusicMidlet.currentTrack].stop();
                MusicMidlet.players[MusicMidlet.currentTrack].setMediaTime(0L);
            } 
            // shared player
            else if (MusicMidlet.players[10] != null) {
                // A shared track stopped while not playing is forgotten, so resumeTrack will not
                // restart it; one stopped while playing keeps currentTrack and resumes from the
                // start, since the media time is reset.
                if (Player.STARTED != MusicMidlet.players[10].getState()) {
                    MusicMidlet.currentTrack = -1;
                }
                MusicMidlet.players[10].stop();
                MusicMidlet.players[10].setMediaTime(0L);
            }
        }
        catch (Throwable t) {}				
    }

    public final void run() {
        // The outer loop restarts polling after any exception, including an interrupted sleep.
        while (true) {
            try {
                while (true) {
                    // The requests are taken and cleared at once, so one queued meanwhile waits
                    // for the next poll.
                    final int flags;
                    synchronized (MusicMidlet.class) {
                        flags = MusicMidlet.pendingFlags;
                        // 0xFFFFF9FF clears only the play and stop bits; the track and loop bits
                        // stay until the next requestPlay overwrites them.
                        MusicMidlet.pendingFlags &= 0xFFFFF9FF;
                    }
                    if ((flags & 0x400) != 0x0) {
                        stopCurrent();
                    }
                    if ((flags & 0x200) != 0x0) {
                        try {
                            final int track = flags & 0xFF;
                            // A loop count of 1 plays once; -1 repeats until stopped.
                            if ((flags & 0x100) == 0x0) {
                                MusicMidlet.players[track].setLoopCount(1);
                            }
                            else {
                                MusicMidlet.players[track].setLoopCount(-1);
                            }
                            MusicMidlet.currentTrack = track;
                            MusicMidlet.players[track].start();
                        }
                        catch (Throwable t2) {}
                    }
                    Thread.sleep(111L);
                }
            }
            catch (Throwable t) {}
        }
    }
}
