// Stand-in for the DoJa handset runtime's media presenter.
package com.nttdocomo.ui;

public interface MediaPresenter {
    void play();

    void stop();

    void setMediaListener(MediaListener listener);
}
