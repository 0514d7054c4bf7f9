// Stand-in for the DoJa handset runtime's media resource.
package com.nttdocomo.ui;

public interface MediaResource {
    void use();
}
