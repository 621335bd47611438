// Stand-in for the UC channel SDK (a vendor SDK that no registry serves).
package cn.uc.gamesdk.sa.iface.open;

public interface UCCallbackListener<T> {
	void callback(int code, T msg);
}
