/*
 * Keeps a singleton pool of ExoPlayer instances plus one standalone player, and reads JSON text
 * from the app's assets. init creates poolSize pooled players and registers the pool on EventBus.
 * getPlayerExo hands out an idle player that is not the current one, marks it as current and
 * queues it for release. When a StateIdleEvent arrives, every queued player except the current one
 * is released and dropped from the pool, and the pool is refilled to poolSize.
 */
package com.tallerex.auglev.vdemo;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.exoplayer.ExoPlayer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayersRepo {
    /**
     * Created lazily on the first getInstance call.
     */
    private static PlayersRepo instance = null;
    private Context context;
    private List<ExoPlayer> exoPlayers = new ArrayList<>();
    private List<ExoPlayer> toReleasePlayers = new ArrayList<>();
    private ExoPlayer playerExoSimple;
    private int poolSize;
    private ExoPlayer curPlaying;

    protected PlayersRepo() {

    }

    /**
     * Must run before loadJSONFromAsset, which reads assets through the context stored here. The
     * application context is kept rather than the caller's context.
     */
    public synchronized void init(Context context, int poolSize) {

        this.context = context.getApplicationContext();
        this.poolSize = poolSize;

        // The registration check lets init be called again without registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // playerExoSimple sits outside the pool; getPlayerExoSimple always returns this same
        // player, and it is never queued for release.
        playerExoSimple = initPlayer();
        for (int i = 0; i < poolSize; i++) {
            exoPlayers.add(initPlayer());
        }


    }


    public synchronized ExoPlayer getPlayerExoSimple() {
        return playerExoSimple;
    }

    /**
     * A null argument is ignored.
     */
    public synchronized void releasePlayerExo(ExoPlayer exoPlayer) {


        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayers.remove(exoPlayer);
        }
    }


    public synchronized ExoPlayer getPlayerExo() {


        ExoPlayer playerToRet = null;
        // The loop does not break, so the last match wins. For a pool [A, B, C] in which B and C
        // are idle and neither is current, C is returned.
        for (ExoPlayer exoPlayer : exoPlayers) {
            printPlayerState(exoPlayer);
            if (curPlaying != exoPlayer && exoPlayer.getPlaybackState() == ExoPlayer.STATE_IDLE) {
                playerToRet = exoPlayer;
            }
        }
        if (playerToRet == null) {
            // A player created here is not added to exoPlayers. It is tracked only through
            // curPlaying and toReleasePlayers.
            playerToRet = initPlayer();
        }
        curPlaying = playerToRet;
        // Every handed-out player is queued here. It is released on the first StateIdleEvent after
        // it stops being curPlaying.
        toReleasePlayers.add(playerToRet);
        return playerToRet;
    }


    /**
     * EventBus calls this by its onEvent name whenever a StateIdleEvent is posted.
     */
    public void onEvent(StateIdleEvent stateIdleEvent) {
        checkPlayersStates();
    }

    private void recreatePlayer(ExoPlayer exoPlayer) {
        exoPlayer.release();
    }

    private void checkPlayersStates() {
        // Matches are collected first because removing from toReleasePlayers while iterating over
        // it would throw ConcurrentModificationException.
        List<ExoPlayer> playersToRemove = new ArrayList<>();
        for (ExoPlayer exoPlayerToRelease : toReleasePlayers) {
            if (exoPlayerToRelease != curPlaying) {

                exoPlayerToRelease.release();
                playersToRemove.add(exoPlayerToRelease);
            }
        }
        exoPlayers.removeAll(playersToRemove);
        toReleasePlayers.removeAll(playersToRemove);
        // refill the pool up to poolSize
        int toAddPlayers = poolSize - exoPlayers.size();
        // With poolSize 3, if two pooled players were released the size drops to 1 and two new
        // players are created. A negative count adds none.
        for (int i = 0; i < toAddPlayers; i++) {
            exoPlayers.add(initPlayer());
        }
    }

    private void printPlayerState(ExoPlayer exoPlayer) {
        switch (exoPlayer.getPlaybackState()) {
            default:
                return;
        }
    }

    private ExoPlayer initPlayer() {
        // Each player is created with a single renderer.
        return ExoPlayer.Factory.newInstance(1);
    }


    public static PlayersRepo getInstance() {
        if (instance == null) {
            instance = new PlayersRepo();
        }
        return instance;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Returns
     * null if opening or reading throws IOException.
     */
    @Nullable
    public String loadJSONFromAsset(String fileName) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    public PreloaderModel getModelById(String id) {
        switch (id) {
            case "cover":
                loadJSONFromAsset(id + ".json");
                break;
            case "cover_small":
            default:
                break;
        }

        return null;

    }
}
