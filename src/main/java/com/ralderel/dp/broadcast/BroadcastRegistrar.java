/*
 * Binds a BroadcastMessageReceiver, which forwards to one MessageDispatcher, to an Activity for a
 * fixed set of actions. The receiver and filter are built once in the constructor and reused by
 * every register call. The registered flag makes repeated calls to register or to unregister act
 * only on the first call after a state change.
 */
package com.ralderel.dp.broadcast;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.ralderel.dp.message.MessageDispatcher;

/**
 * 广播注册器
 *
 */
public class BroadcastRegistrar {
    private Activity activity;
    private BroadcastMessageReceiver receiver;
    private IntentFilter filter;
    private boolean registered;//注册标识

    /**
     * 构造方法
     *
     * @param activity 界面Activiy
     * @param sender 消息分发对象
     * @param resouces 广播Action数组
     */
    public BroadcastRegistrar(Activity activity, MessageDispatcher sender, String[] resouces) {
        // All three arguments are required, and at least one action is needed, so the filter is
        // never empty.
        if (activity == null || sender == null || resouces == null || resouces.length == 0)
            throw new IllegalArgumentException("BroadCast Argument Error...");
        this.activity = activity;
        this.receiver = new BroadcastMessageReceiver().setSender(sender);
        this.filter = new IntentFilter();
        for (String res : resouces) {
            this.filter.addAction(res);
        }
    }

    /**
     * 注册
     */
    public void register() {
        if (!registered) {
            // From API 33 (TIRAMISU) a dynamically registered receiver must state whether it is
            // exported. RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.activity.registerReceiver(receiver, filter);
            }
            registered = true;
        }
    }

    /**
     * 解除注册
     */
    public void unregister() {
        if (registered) {
            // unregisterReceiver throws for a receiver that is not registered, which the flag
            // check prevents. The flag is cleared only after the call returns.
            this.activity.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
