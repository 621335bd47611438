/*
 * A process-wide, mutable list style that any code may set to one of the two constants; it starts
 * as classic.
 */
package com.elmetia.core;

/**
 * Settings shared by the community's lists.
 */
public class KTSharedProps {
    public static final int LIST_STYLE_CLASSIC = 0;
    public static final int LIST_STYLE_CARD = 1;
    /** The style of topic rows. */
    public static int listStyle = LIST_STYLE_CLASSIC;
}
