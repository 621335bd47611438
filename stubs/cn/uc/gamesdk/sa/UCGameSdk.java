// Stand-in for the UC channel SDK (a vendor SDK that no registry serves). Init answers 0 (ready) and
// the lifecycle events it is given are kept in order.
package cn.uc.gamesdk.sa;

import android.app.Activity;

import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class UCGameSdk {

	private static final UCGameSdk instance = new UCGameSdk();

	private final List<ActivityLifeCycle> events = new ArrayList<ActivityLifeCycle>();

	public static UCGameSdk defaultSdk() {
		return instance;
	}

	public void init(Activity activity, UCCallbackListener<String> listener) {
		listener.callback(0, "ready");
	}

	public synchronized void lifeCycle(Activity activity, ActivityLifeCycle event) {
		events.add(event);
	}

	public synchronized List<ActivityLifeCycle> getEvents() {
		return new ArrayList<ActivityLifeCycle>(events);
	}
}
