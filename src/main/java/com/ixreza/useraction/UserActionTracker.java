/*
 * Turns UI callbacks reported by the host app into ActionRecord entries kept in a bounded
 * in-memory trail. Each public on... method goes through recordEvent, or straight to recordAction,
 * which only acts while reporting and the crash trail are both enabled in AgentConfig.
 * recordAction derives a label, view id, tag and elapsed time and hands the record to addRecord.
 * Menu items have no View, so findViewForItem wraps their title in a throwaway View whose content
 * description describeView can read. dumpRecords joins the queue into one string, clearRecords
 * empties it, and the single instance comes from UserActionTrackerHolder.
 */
package com.ixreza.useraction;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixreza.activity.ActivityCollector;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.agent.android.util.RequestSender;
import com.ixreza.config.AgentConfig;
import com.ixreza.log.LogManager;
import com.ixreza.log.Logger;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 用户行为 SDK
 * 供宿主捕获安卓布局上控件事件
 * 如onItemClicked、onClicked、onMenuItemClick等
 */
public final class UserActionTracker {

    private String lastEvent = null;
    private Logger logger = null;
    /**
     * Trail in arrival order: addRecord trims its head, dumpRecords reads it and clearRecords
     * drains it.
     */
    private Queue<ActionRecord> records = null;
    /**
     * Reflective getTitle method looked up on the class of the first non-MenuItem item passed to
     * findViewForItem, then reused for every later item.
     */
    private Method titleGetter = null;

    /**
     * Package-private so callers go through getInstance; ConcurrentLinkedQueue lets dumpRecords
     * iterate while other threads add, without ConcurrentModificationException.
     */
    UserActionTracker() {
        super();
        logger = LogManager.getLogger();
        records = new ConcurrentLinkedQueue<ActionRecord>();
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static UserActionTracker getInstance() {
        // Returns the one instance created when UserActionTrackerHolder is first initialized.
        return UserActionTrackerHolder.INSTANCE;
    }

    /**
     * 线程安全调用
     *
     * @param record
     */
    private synchronized void addRecord(ActionRecord record) {
        // The method lock keeps the size check, poll and offer together for concurrent adders; a
        // null record is ignored.
        if (record != null) {
            // 超过上限时丢弃最早的记录
            if (records.size() > AgentConfig.getInstance().getMaxRetries()) {
                // With a limit of 10, a queue of 11 loses its oldest entry before the new one is
                // offered, so the queue holds at most limit + 1 records.
                records.poll();
            }
            records.offer(record);
        }
    }

    /**
     * 处理用户事件
     *
     * @param view
     * @param position
     * @param argo
     * @param readable
     */
    private void recordEvent(View view, int position, Object argo,
                             String readable) {
        // Every event type ends here with name null, which makes recordAction derive label, id and
        // tag from the view; readable becomes the action suffix, so 'Clicked' gives 'onClicked'.
        recordAction(view, null, readable);
    }

    /**
     * @param view     控件
     * @param readable 用户行为
     */
    private void recordAction(View view, String name, String readable) {
        try {
            // Nothing is recorded unless both AgentConfig flags are on; an exception anywhere
            // below is logged and does not propagate to the host's callback.
            if (AgentConfig.getInstance().isReportingEnabled() && AgentConfig.getInstance().isCrashTrailActive()) {
                // Elapsed time since the value held by ActivityCollector; a zero or negative
                // result is replaced by 2,000,000.
                long duration = AgentConfig.getUptimeMicros() - ActivityCollector.getDuration();
                if (duration <= 0) {
                    duration = 2 * 1000 * 1000;
                }
                String label = null;
                String viewId = null;
                String tag = null;
                // A non-null name, which only onAction supplies, skips all view inspection and
                // leaves label, viewId and tag null.
                if (name == null) {
                    if (view != null) {
                        // Label order: the view's own description or text, then the first direct
                        // child of a ViewGroup that has one, then the resource entry name, then
                        // the class name.
                        label = describeView(view);
                        if (label == null) {
                            if (view != null) {
                                if (view instanceof ViewGroup) {
                                    ViewGroup viewGroup = (ViewGroup) view;
                                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                                        label = describeView(viewGroup.getChildAt(i));
                                        if (label != null) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (label == null) {
                            // Resource lookup uses the app Context from RequestSender; a Button
                            // with no text, description or entry name yields 'Touch on Button'.
                            String resourceName = getResourceName(view, RequestSender.getAppContext());
                            if (resourceName == null) {
                                label = "Touch on " + view.getClass().getSimpleName();
                            } else {
                                label = "Resource Id: " + resourceName;
                            }
                        }
                    } else {
                        // Reached when there is no view: onPageSelected, or a menu callback whose
                        // item title could not be read, giving e.g. 'Initiate MenuItemClick'.
                        label = "Initiate " + readable;
                    }
                    name = "on" + readable;
                    // The id is written in hex, e.g. 0x7f0a0012; the synthetic view from
                    // findViewForItem has no id, so View.NO_ID (-1) gives 0xffffffff.
                    viewId = view == null ? null : "0x" + Integer.toHexString(view.getId());
                    if (view != null) {
                        // Any object set with setTag is recorded through its toString().
                        Object object = view.getTag();
                        if (object != null) {
                            tag = object.toString();
                        }
                    }
                }
                // For onAction("login") only action and duration are set, so the stored record
                // prints as e.g. 'login(2000000)'.
                ActionRecord actionRecord = new ActionRecordBuilder().setLabel(label)
                        .setAction(name).setTag(tag).setViewId(viewId).setDuration(duration)
                        .build();
                addRecord(actionRecord);
            }
        } catch (Exception e) {
            logger.error("onUserAction methoh occur an error", e);
            logger.error(e.toString());
        }
    }

    /**
     * 读取内容描述
     *
     * @param view
     * @return
     */
    private String describeView(View view) {
        if (view == null)
            return null;

        String label = null;
        // Content description wins over TextView text; both pass through truncate, so empty text
        // counts as missing and long text is cut.
        CharSequence description = view.getContentDescription();
        label = truncate(description);
        if (label == null) {
            if (view instanceof TextView) {
                label = truncate(((TextView) view).getText());
            }
        }
        return label;
    }

    /**
     * 截取文本，最多保留前 50 个字符
     *
     * @param text
     * @return
     */
    private static String truncate(CharSequence text) {
        // Null or zero-length text gives null, which callers treat as having no label and so move
        // on to the next source.
        if (text != null) {
            if (text.length() > 0) {
                String string = text.toString();
                if (string.length() > 50) {
                    string = string.substring(0, 50);
                }
                return string;
            }
        }
        return null;
    }

    /**
     * 资源加载器，加载资源信息
     *
     * @param view
     * @param context
     * @return
     */
    private static String getResourceName(View view, Context context) {
        if (view == null)
            return null;
        // A missing Context or an id with no resource entry ends in null, which recordAction turns
        // into the 'Touch on' label.
        try {
            int id = view.getId();
            String string = null;
            if (context != null) {
                Resources resources = context.getResources();
                string = resources.getResourceEntryName(id);
            }
            if (TextUtils.isEmpty(string)) {
                string = Integer.toHexString(id);
                if (TextUtils.isEmpty(string)) {
                    string = "0x" + string;
                } else {
                    string = null;
                }
            }
            return string;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据条目获取对应视图
     *
     * @param item
     * @param context
     * @return
     */
    private View findViewForItem(Object item, Context context) {
        View view = null;
        if (item != null && context != null) {
            try {
                String string = null;
                // A MenuItem's text comes from its toString(); any other object is probed for a
                // public getTitle() through reflection.
                if (item instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) item;
                    string = menuItem.toString();
                } else {
                    try {
                        // The Method is resolved only once, from the first item's class, and
                        // reused for all later items.
                        if (titleGetter == null) {
                            Class<?> klass = item.getClass();
                            titleGetter = klass.getMethod("getTitle");
                        }
                        // Failures in lookup or invoke are swallowed and leave the string null, so
                        // no view is created.
                        if (titleGetter != null) {
                            Object object = titleGetter.invoke(item);
                            if (object instanceof CharSequence) {
                                CharSequence charSequence = (CharSequence) object;
                                string = charSequence.toString();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                if (string != null) {
                    // A detached View on the app Context carries the title as its content
                    // description, so describeView later picks it up as the label.
                    view = new View(context);
                    view.setContentDescription(string);
                }
            } catch (Exception e) {
            }
        }
        return view;
    }

    /**
     * 点击事件发生时调用
     *
     * @param view
     * @param argo
     */
    public final void onClicked(View view, Object argo) {
        recordEvent(view, 0, argo, "Clicked");
    }

    /**
     * 条目点击发生时调用
     *
     * @param view
     * @param index
     * @param argo
     */
    public final void onItemClicked(View view, int index, Object argo) {
        recordEvent(view, index, argo, "ItemClicked");
    }

    /**
     * 条目选中时调用
     *
     * @param view
     * @param position
     * @param argo
     */
    public final void onItemSelected(View view, int position, Object argo) {
        recordEvent(view, position, argo, "ItemSelected");
    }

    /**
     * 页面选中时调用
     *
     * @param position
     * @param argo
     */
    public final void onPageSelected(int position, Object argo) {
        // Passes no view, so the record gets label 'Initiate PageSelected', no view id and no tag.
        recordEvent(null, position, argo, "PageSelected");
    }

    /**
     * 菜单项点击时调用
     *
     * @param item
     * @param argo
     */
    public final void onMenuItemClick(Object item, Object argo) {
        // The item is turned into a synthetic View so that its title becomes the label; if no
        // title is found the view is null.
        View view = findViewForItem(item, RequestSender.getAppContext()); // MenuItem
        recordEvent(view, -1, argo, "MenuItemClick");
    }

    /**
     * 选项菜单被选中时调用
     *
     * @param item
     * @param argo
     */
    public final void onOptionsItemSelected(Object item, Object argo) {
        View view = findViewForItem(item, RequestSender.getAppContext()); // MenuItem
        recordEvent(view, -1, argo, "OptionsItemSelected");
    }

    /**
     * 指定action
     *
     * @param action
     */
    public final void onAction(String action) {
        // Stores the given string as the action verbatim, without the 'on' prefix and with no
        // label, id or tag.
        recordAction(null, action, null);
    }

    /**
     * 导出用户轨迹信息
     *
     * @return
     */
    public final String dumpRecords() {
        String stringBuffer = null;
        // Two records give '@' + first + AgentUtils.placeholder + second; an empty queue returns
        // null, not an empty string.
        for (ActionRecord record : records) {
            if (stringBuffer == null) {
                stringBuffer = "@" + record.toString();
            } else {
                stringBuffer += AgentUtils.placeholder + record.toString();
            }
        }
        return stringBuffer;
    }

    /**
     * 清除用户轨迹
     */
    public final void clearRecords() {
        // Drains by polling until the queue reads empty, so records added by other threads during
        // the loop are removed as well.
        while (!records.isEmpty()) {
            records.poll();
        }
    }
}
