/*
 * Shared string and number constants for the offline SDK: a package name, text helpers, lookup
 * keys for version and upgrade details, millisecond durations and a version code.
 */
package com.obtatec.game.offlinesdk.utils;

public class Constant {
    public static final String GSP_PACKAGE_NAME = "com.obtatec.gsp";
    /**
     * The four-letter text "null", not a null reference.
     */
    public static final String NULL = "null";
    public static final String EMPTY = "";

    public static final String TEXT_MIME_TYPE = "text/html";
    public static final String DRAWABLE_PATH_HEADER = "game/drawable/";

    public static final String UTF_8 = "UTF-8";
    /**
     * A full-width colon, not the ASCII one.
     */
    public static final String COLON = "：";

    public static final String UPDRADE_MODE = "upgrademode";
    public static final String RELEASE_NOTE = "releaseNote";
    public static final String DISPLAY_VERSION = "displayVersion";
    public static final String VERSION = "version";
    public static final String PRODECT_NAME = "productName";
    public static final String SIZE = "size";
    public static final String STATUS = "status";
    public static final String DESCRIPTION = "description";

    /**
     * Millisecond durations; SECOND_2 and SECOND_3 work out to 2000 and 3000.
     */
    public static final long SECOND_1 = 1000;
    public static final long SECOND_2 = SECOND_1 * 2;
    public static final long SECOND_3 = SECOND_1 * 3;

    public static final int VERSION_CODE_3_0_2 = 30002000;
}
