/*
 * Routes named messages to observers on the main thread. Each name maps to one Observable that
 * holds its observers. Posting queues the Notification on a main-looper Handler, which later looks
 * up the Observable for the name and hands it the Notification. Registration and removal run under
 * the class lock, and a name's entry is dropped when its last observer leaves. Because delivery is
 * queued, observers added or removed before the message runs decide who receives it.
 */
package com.lanvotec.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvotec.util.KTLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

/**
 * 按消息名在对象之间传递消息，消息名为字符串，唯一；消息在主线程分发。
 */
public class NotificationCenter
{
    // 一个消息名对应一个Observable，其中包含一个或多个消息处理者
    private static Hashtable<String, Observable> observables = new Hashtable<String, Observable>();
    /**
     * Message what 1 is the only type, and postNotification produces it. Returning false also lets
     * the Handler's own handleMessage run, which does nothing in the base class.
     */
    private static Handler handler = new Handler(Looper.getMainLooper(),new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                {
                    NotificationCenter.dispatchNotification((Notification) msg.obj);
                    break;
                }
            }
            return false;
        }
    });

    /**
     * 发送消息
     * 
     * @param notification 要发送的消息
     */
    public static final void postNotification(Notification notification)
    {
        synchronized (NotificationCenter.class)
        {
            // The message is queued even when called on the main thread, so observers run later
            // and never inside this call.
            handler.obtainMessage(1, notification).sendToTarget();
        }
    }
    
    /**
     * 直接根据消息名发送消息
     * 
     * @param name 消息名
     */
    public static final void postNotificationByName(String name)
    {
        synchronized (NotificationCenter.class)
        {
            // A null or empty name posts nothing.
            if (!TextUtils.isEmpty(name))
            {
                postNotification(new Notification(name));
            }
        }
    }
    
    /**
     * Removes map entries by identity. Each Observable is stored under one name, so the scan stops
     * at the first match.
     */
    private static void removeEmptyObservables(ArrayList<Observable> emptyObservables)
    {
        if (emptyObservables != null && !emptyObservables.isEmpty())
        {
            for (Observable observable : emptyObservables)
            {
                Enumeration<String> enumeration = observables.keys();
                while (enumeration.hasMoreElements())
                {
                    String key = enumeration.nextElement();
                    Observable target = observables.get(key);
                    if (observable == target)
                    {
                        observables.remove(key);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * 彻底删除某个观察者，无论该观察者关联了多少个消息名
     * @param observer 消息处理者
     */
    public static final void removeObserverFromAll(Observer observer)
    {
        synchronized (NotificationCenter.class)
        {
            if (observer != null)
            {
                ArrayList<Observable> emptyObservables = new ArrayList<Observable>();
                // The values view of a Hashtable fails fast on change, so empty Observables are
                // collected here and removed after the loop.
                for (Observable observable : observables.values())
                {
                    // Deleting an observer this Observable does not hold changes nothing.
                    observable.deleteObserver(observer);
                    if (observable.countObservers() == 0)
                    {
                        emptyObservables.add(observable);
                    }
                }
                KTLog.d("KTNotificationCenter", "Removed Observer " + observer.getClass().getName());
                removeEmptyObservables(emptyObservables);
            }
        }
    }

    /**
     * 把某个指定的消息名与消息处理者关联起来
     * @param observer 消息处理者
     * @param notificationName 消息名
     */
    public static final void addObserver(Observer observer, String notificationName)
    {
        synchronized (NotificationCenter.class)
        {
            if (notificationName != null && observer != null)
            {
                // Reusing the existing Observable lets several observers share one name.
                Observable observable = observables.get(notificationName);
                if (observable == null)
                {
                    // Observable only notifies when it is marked changed (the JVM's reads its own
                    // flag, not hasChanged). Marking it before each call makes every call deliver.
                    observable = new Observable()
                    {
                        @Override
                        public void notifyObservers(Object data)
                        {
                            setChanged();
                            super.notifyObservers(data);
                        }
                    };
                }
                // Observable ignores an observer it already holds, so adding the same pair twice
                // still delivers once.
                observable.addObserver(observer);
                // Stores a new Observable, or puts back the same object for an existing one.
                observables.put(notificationName, observable);
                KTLog.d("KTNotificationCenter", "Added Observer " + observer.getClass().getName() + " for " + notificationName);
            }
        }
    }

    /**
     * 把某个指定的消息名与消息处理者解除关联
     * @param observer 消息处理者
     * @param notificationName 消息名
     */
    public static final void removeObserver(Observer observer, String notificationName)
    {
        synchronized (NotificationCenter.class)
        {
            if (notificationName != null && observer != null)
            {
                Observable observable = observables.get(notificationName);
                if (observable != null)
                {
                    observable.deleteObserver(observer);
                    // Once the last observer is gone, the name is dropped, so a later post to it
                    // finds no entry.
                    if (observable.countObservers() == 0)
                    {
                        observables.remove(notificationName);// 已经没有该消息的监听者了，移除该消息
                    }
                }
                // Logged even when the name had no entry.
                KTLog.d("KTNotificationCenter", "Removed Observer " + observer.getClass().getName() + " for " + notificationName);
            }
        }
    }

    // 分发消息
    private static void dispatchNotification(Notification notification)
    {
        // Runs on the main thread from the handler without the class lock. The Hashtable's own
        // synchronization covers the lookup.
        if (notification != null)
        {
            final String name = notification.name;
            if (!TextUtils.isEmpty(name))
            {
                Observable observable = observables.get(name);
                if (observable != null)
                {
                    // Each observer's update receives the Observable and this Notification. A name
                    // with no entry is dropped without a log line.
                    observable.notifyObservers(notification);
                    KTLog.d("KTNotificationCenter", "Post Notification " + notification);
                }
            }
        }
    }
}
