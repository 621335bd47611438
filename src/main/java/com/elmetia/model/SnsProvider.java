/*
 * Wraps one sign-in network. Its title and its id are both the network's name, read with the SDK's
 * current context.
 */
package com.elmetia.model;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.lanvotec.plugin.sns.KTSNS;

/**
 * A social network that the user can sign in with.
 */
public class SnsProvider implements CellData {
    public KTSNS sns;

    public String getSectionTitle() {
        return sns.getName(AppContext.getContext());
    }

    @Override
    public String getId() {
        return getSectionTitle();
    }
}
