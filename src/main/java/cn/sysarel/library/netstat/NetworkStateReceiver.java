/*
 * Turns connectivity broadcasts into observer callbacks and reports only changes between the types
 * NONE, WIFI and MOBILE. init records the starting type and registers a receiver. Each broadcast
 * then recomputes the type and compares it with the stored static netType. On a change, one
 * callback is chosen and sent to every registered observer.
 */
package cn.sysarel.library.netstat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * 网络状态监听。init 时记下当前网络类型，此后每次网络广播与记下的类型比较，有变化才通知观察者。
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Shared by all receiver instances. Observers are never removed, and an observer registered
     * twice is notified twice.
     */
    private static final ArrayList<NetChangeObserver> observers = new ArrayList<NetChangeObserver>();
    private static NetWorkUtil.NetType netType = NetWorkUtil.NetType.NONE;

    /**
     * 注册网络广播监听，在 Application 中调用一次
     */
    public static void init(Context context) {
        // Seeding netType here means a broadcast that repeats the current state is not reported as
        // a change.
        netType = NetWorkUtil.getAPNType(context);
        context.registerReceiver(new NetworkStateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void registerObserver(NetChangeObserver observer) {
        observers.add(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetWorkUtil.NetType oldType = netType;
        netType = NetWorkUtil.getAPNType(context);
        // Broadcasts that leave the type unchanged are dropped, for example moving from one Wi-Fi
        // network to another.
        if (netType == oldType) {
            return;
        }
        for (NetChangeObserver observer : observers) {
            // Example: MOBILE to WIFI calls onNetTypeChange(WIFI), WIFI to NONE calls
            // onDisConnect, and NONE to MOBILE calls onConnect(MOBILE).
            if (netType == NetWorkUtil.NetType.NONE) {
                observer.onDisConnect();
            } else if (oldType == NetWorkUtil.NetType.NONE) {
                observer.onConnect(netType);
            } else {
                observer.onNetTypeChange(netType);
            }
        }
    }
}
