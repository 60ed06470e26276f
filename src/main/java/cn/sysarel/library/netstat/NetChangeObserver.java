package cn.sysarel.library.netstat;

/**
 * 网络状态变化的观察者，由 NetworkStateReceiver 通知
 */
public interface NetChangeObserver {

    /** 从无网络变为有网络 */
    void onConnect(NetWorkUtil.NetType type);

    /** 从有网络变为无网络 */
    void onDisConnect();

    /** 有网络时网络类型变化（如 WIFI 与手机网络之间切换） */
    void onNetTypeChange(NetWorkUtil.NetType type);
}
