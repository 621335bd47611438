package com.elmetia.analytics;

/**
 * The event log under the name that the pages import: com.elmetia.stats.Analytics.
 */
public class Analytics extends com.elmetia.stats.Analytics {
}
