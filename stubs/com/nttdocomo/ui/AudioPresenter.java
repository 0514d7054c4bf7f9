// Stand-in for the DoJa handset runtime's AudioPresenter: with no sound device a sound plays
// silently and ends at once; the end (type 3) is reported to the listener from another thread.
package com.nttdocomo.ui;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPresenter implements MediaPresenter {
    public static final int AUDIO_COMPLETE = 3;
    private static final ExecutorService REPORTER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "audio");
        t.setDaemon(true);
        return t;
    });
    private MediaSound sound;
    private MediaListener listener;

    public static AudioPresenter getAudioPresenter(int port) {
        return new AudioPresenter();
    }

    public void setSound(MediaSound sound) {
        this.sound = sound;
    }

    public void play() {
        MediaListener l = listener;
        if (sound != null && l != null) REPORTER.execute(() -> l.mediaAction(this, AUDIO_COMPLETE, 0));
    }

    public void stop() {
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }
}
