package com.elmetia.promotion;

/**
 * Stand-in for an ad placement of the promotion (ad) service, which is outside this project. It
 * serves no ads; a page tells its ads apart by the placement object.
 */
public class Promoter {
    Promoter() {
    }
}
