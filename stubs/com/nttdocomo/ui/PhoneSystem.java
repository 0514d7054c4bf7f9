// Stand-in for the DoJa handset runtime's PhoneSystem: there is no back light to set.
package com.nttdocomo.ui;

public class PhoneSystem {
    public static void setAttribute(int attribute, int value) {
    }
}
