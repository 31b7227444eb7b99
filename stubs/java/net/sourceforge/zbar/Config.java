// Stand-in for ZBar's Config (not available here: the real one is a JNI library): scanner setting names.
package net.sourceforge.zbar;

public class Config {
    /** Scan every n-th pixel column. */
    public static final int X_DENSITY = 0x100;
    /** Scan every n-th pixel row. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
