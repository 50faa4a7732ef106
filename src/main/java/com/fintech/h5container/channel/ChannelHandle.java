/*
 * Holds one channel class name and creates instances of it on demand by reflection. Each of the
 * three getters loads the class and instantiates it only if it implements the requested interface,
 * then caches the instance. A failed or mismatched creation returns null and is retried on the
 * next call. One handle can hold up to three instances, one for each of these interfaces that the
 * class implements.
 */
package com.fintech.h5container.channel;

/**
 * 管理渠道实例的壳，采用反射的形式
 *
 */
public class ChannelHandle {

    private ChannelAction actionInstance;
    private ChannelCallback callbackInstance;
    private ChannelResult resultInstance;

    /**
     * Fully qualified class name handed to Class.forName.
     */
    private String className;
    private String channelName;

    public ChannelHandle(String pClassName, String channelName) {
        this.className = pClassName;
        this.channelName = channelName;
    }

    private ChannelAction createAction(String className) {
        ChannelAction action = null;
        try {
            @SuppressWarnings("rawtypes")
            Class c = null;
            if (className != null && !"".equals(className)) {
                c = Class.forName(className);
            }
            if (c != null & ChannelAction.class.isAssignableFrom(c)) {
                // newInstance needs an accessible no-argument constructor; otherwise it throws and
                // null is returned.
                action = (ChannelAction) c.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error adding ChannelAction " + className);
        }
        return action;
    }

    private ChannelCallback createCallback(String className) {
        ChannelCallback callback = null;
        try {
            @SuppressWarnings("rawtypes")
            Class c = null;
            if (className != null && !"".equals(className)) {
                c = Class.forName(className);
            }
            if (c != null & ChannelCallback.class.isAssignableFrom(c)) {
                callback = (ChannelCallback) c.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error adding ChannelCallback " + className);
        }
        return callback;
    }

    private ChannelResult createResult(String className) {
        ChannelResult result = null;
        try {
            @SuppressWarnings("rawtypes")
            Class c = null;
            if (className != null && !"".equals(className)) {
                c = Class.forName(className);
            }
            if (c != null & ChannelResult.class.isAssignableFrom(c)) {
                result = (ChannelResult) c.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Error adding ChannelResult " + className);
        }
        return result;
    }

    public ChannelAction getAction() {
        // Null is not cached, so each call after a failure repeats the reflection.
        if (actionInstance == null) {
            this.actionInstance = createAction(className);
        }
        return actionInstance;
    }

    public ChannelCallback getCallback() {
        if (callbackInstance == null) {
            this.callbackInstance = createCallback(className);
        }
        return callbackInstance;
    }

    public ChannelResult getResult() {
        if (resultInstance == null) {
            this.resultInstance = createResult(className);
        }
        return resultInstance;
    }

}
