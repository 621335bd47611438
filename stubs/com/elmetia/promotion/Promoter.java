package com.elmetia.promotion;

/**
 * Stand-in for an ad placement of the promotion (ad) service, which is outside this project. It
 * serves no ads unless a test's own call gives it a bundle; a page tells its ads apart by the
 * placement object.
 */
public class Promoter {
    private PromoteGroup bundle;

    Promoter() {
    }

    /** The ads that the placement serves now, or null. */
    public PromoteGroup getBundle() {
        return bundle;
    }

    /** For tests: the placement serves these ads from now on. */
    public void serve(PromoteGroup bundle) {
        this.bundle = bundle;
    }
}
