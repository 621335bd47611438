// Stand-in for the Xiaomi game center SDK (sign-in and billing; a vendor SDK that no registry serves).
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
}
