package com.elmetia.promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a bundle of ads from the promotion (ad) service, which is outside this project:
 * the ads and, for each, the place among a page's sections where it goes. The service serves
 * none here; a bundle holds what its maker puts in it.
 */
public class PromoteGroup {
    public final List<Integer> ids = new ArrayList<Integer>();
    public final List<PromoteItem> promoters = new ArrayList<PromoteItem>();
}
