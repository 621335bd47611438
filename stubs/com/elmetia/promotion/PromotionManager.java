package com.elmetia.promotion;

import java.util.HashMap;

/**
 * Stand-in for the promotion (ad) service's client, which is outside this project: one placement
 * per name, the same object on every call.
 */
public class PromotionManager {
    private static final HashMap<String, Promoter> promoters = new HashMap<String, Promoter>();

    public static synchronized Promoter getPromoter(String name) {
        Promoter promoter = promoters.get(name);
        if (promoter == null) {
            promoter = new Promoter();
            promoters.put(name, promoter);
        }
        return promoter;
    }
}
