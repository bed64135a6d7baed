package com.obsara.android.baracodamanager;

/**
 * Separator between datas.
 */
public class Separators
{

    /**
     * No separator.
     */
    public static final int NONE = 0;

    /**
     * The separator is a "new line".
     */
    public static final int NEWLINE = 1;

    /**
     * The separator is a "tab".
     */
    public static final int TAB = 2;

    /**
     * The separator is a "space".
     */
    public static final int SPACE = 3;


    /**
     * Holds int constants only and is never instantiated. NONE is 0, and existing values must not
     * be renumbered.
     */
    private Separators() {}
}
