// Stand-in for the UC channel SDK (a vendor SDK that no registry serves).
package cn.uc.gamesdk.sa.iface.open;

public enum ActivityLifeCycle {
	LIFE_ON_CREATE, LIFE_ON_START, LIFE_ON_RESTART, LIFE_ON_RESUME, LIFE_ON_PAUSE, LIFE_ON_STOP,
	LIFE_ON_NEW_INTENT, LIFE_ON_DESTROY
}
