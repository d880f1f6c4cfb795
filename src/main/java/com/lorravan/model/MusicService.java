/*
 * Bound service that plays a packaged asset when a client calls play through the IMusicControl
 * binder. Each request runs startPlayback, which configures a MediaPlayer kept in a field and
 * hands loading to a new thread. That thread, startPlayback and onDestroy all lock the service
 * instance, so these three never touch the player at the same time. onDestroy releases the player
 * and clears the field, after which a pending load finds no player and plays nothing.
 */
package com.lorravan.model;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.IBinder;

import com.lorravan.ipc.IMusicControl;

import java.io.IOException;

public class MusicService extends Service{

    /**
     * Service side of IMusicControl; onBind returns this same object to every client.
     */
    private final IMusicControl.Stub binder = new IMusicControl.Stub() {
        @Override
        public void play(String fileName) {
            AppHelper.log("MuxicService - play(): " + fileName);

            startPlayback(fileName);
        }
    };

    MediaPlayer player;

    @Override
    public void onCreate(){}

    @Override
    public synchronized void onDestroy(){
        if(player != null){
            player.stop();
            player.release();
            // Clearing the field makes a later startPlayback create a fresh player and a pending
            // load skip playing.
            player = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppHelper.log("MuxicService - onBind()");

        return binder;
    }

    private synchronized void startPlayback(final String path){
        try {
            // Created lazily on the first request and reused by later ones.
            if(player == null)
                player = new MediaPlayer();

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(false);

            player.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false marks the error as unhandled, so MediaPlayer goes on to call
                    // the completion listener.
                    return false;
                }
            });

            player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {}
            });

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {}
            });

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                }
            });

            // loads the asset and starts playing off the main thread
            Runnable loadRunnable = new Runnable() {
                @Override
                public void run() {
                    // Holds the service's lock, so no other call or onDestroy changes the player
                    // meanwhile.
                    synchronized (MusicService.this) {
                        // try-with-resources closes the descriptor after prepare and start, or
                        // after an exception.
                        try (AssetFileDescriptor fd = getAssets().openFd(path)) {
                            if(loadDataSource(fd)){
                                // prepare blocks this worker thread until the data source is
                                // ready, then start begins playback.
                                player.prepare();
                                player.start();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            };

            // The new thread blocks on the service lock until this synchronized method returns.
            new Thread(loadRunnable).start();

        } catch (Exception e) {
            // Reached only if setup on this thread throws; exceptions on the loader thread are
            // printed there instead.
            if(player != null){
                player.stop();
                player.release();
            }

            e.printStackTrace();
        }
    }

    private boolean loadDataSource(AssetFileDescriptor fd) throws IOException{
        boolean result;
        // After onDestroy has cleared the field this returns false and the caller skips prepare
        // and start.
        if (player != null){
            // The offset and length locate the asset inside the package file that the descriptor
            // refers to. A player that played before is set back to idle first.
            player.reset();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
