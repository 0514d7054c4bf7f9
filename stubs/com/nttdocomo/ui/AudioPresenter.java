// Stand-in for the DoJa handset runtime's AudioPresenter: with no sound device a sound plays
// silently and ends at once; the end (type 3) is reported to the listener from another thread,
// a tenth of a second later, after play() has returned.
package com.nttdocomo.ui;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioPresenter implements MediaPresenter {
    public static final int AUDIO_COMPLETE = 3;
    private static final ScheduledExecutorService REPORTER = Executors.newSingleThreadScheduledExecutor(r -> {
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
        if (sound != null && l != null) REPORTER.schedule(() -> l.mediaAction(this, AUDIO_COMPLETE, 0), 100, TimeUnit.MILLISECONDS);
    }

    public void stop() {
    }

    public void setMediaListener(MediaListener listener) {
        this.listener = listener;
    }
}
