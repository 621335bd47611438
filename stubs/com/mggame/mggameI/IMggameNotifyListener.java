// Stand-in for the Mggame ad and analytics SDK's callback (com.mggame.mggameI.IMggameNotifyListener).
package com.mggame.mggameI;

public interface IMggameNotifyListener {
    void onResult(int code, String arg1);
}
