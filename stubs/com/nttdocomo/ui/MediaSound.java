// Stand-in for the DoJa handset runtime's media sound: there is no sound device, so it holds nothing.
package com.nttdocomo.ui;

public interface MediaSound extends MediaResource {
}
