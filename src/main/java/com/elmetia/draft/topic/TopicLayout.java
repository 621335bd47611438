package com.elmetia.draft.topic;

/**
 * The layout of a topic draft's photo grid.
 */
public class TopicLayout {
    /** The photos in a row of the grid. */
    public static int columnCount = 4;
}
