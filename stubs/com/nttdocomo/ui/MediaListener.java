// Stand-in for the DoJa handset runtime's media listener.
package com.nttdocomo.ui;

public interface MediaListener {
    void mediaAction(MediaPresenter presenter, int type, int param);
}
