package com.peltetec.netstatus;

/**
 * 网络变化观察者
 */
public class NetChangeObserver {
    /**
     * 网络连接 回调
     *
     * @param netType
     */
    public void onNetConnected(NetUtils.NetType netType) {
    }

    /**
     *  未连接网络
     */
    public void onNetDisConnect() {
    }
}
