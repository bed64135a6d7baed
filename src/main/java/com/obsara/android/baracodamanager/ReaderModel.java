package com.obsara.android.baracodamanager;

/**
 * Reader models.
 */
public class ReaderModel
{

    /**
     * The reader model isn't recognized.
     */
    public static final int NOT_RECOGNIZED = 0;

    /**
     * The reader model is Pencil2.
     */
    public static final int PENCIL2 = 1;

    /**
     * The reader model is DFly.
     */
    public static final int DFLY = 2;

    /**
     * The reader model is RoadRunners.
     */
    public static final int ROADRUNNERS = 3;

    /**
     * The reader model is Evolution.
     */
    public static final int ROADRUNNERS_EVOLUTION = 4;

    /**
     * The reader model is a tag reader.
     */
    public static final int TAGRUNNERS = 5;

    /**
     * The reader model is DualRunners.
     */
    public static final int DUALRUNNERS = 6;

    /**
     * The reader model is Scanwear.
     */
    public static final int SCANWEAR = 7;

    /**
     * The reader model is ToughRunners.
     */
    public static final int TOUGHRUNNERS = 8;

    /**
     * Holds int constants only and is never instantiated. NOT_RECOGNIZED is 0, which is also the
     * value of an unset int field. Existing numbers must stay fixed once peers rely on them.
     */
    private ReaderModel() {

    }
}
