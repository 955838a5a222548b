package com.onesignal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the calls the app made to the real OneSignal 4.8.12. Offline, OneSignal never gets its
 * remote parameters (api.onesignal.com), so it keeps each such call in its pending queue; this reads
 * the argument each queued call captured, oldest first.
 */
public final class OneSignalCalls {
    private OneSignalCalls() {
    }

    /** The JSON objects given to sendTags. */
    public static List<Object> sentTags() {
        return captured("val$keyValues");
    }

    /** The values given to disablePush. */
    public static List<Object> disablePush() {
        return captured("val$disable");
    }

    private static List<Object> captured(String name) {
        List<Object> out = new ArrayList<>();
        try {
            Field controller = OneSignal.class.getDeclaredField("taskRemoteController");
            controller.setAccessible(true);
            for (Runnable pending : ((OSTaskController) controller.get(null)).getTaskQueueWaitingForInit()) {
                Field inner = pending.getClass().getDeclaredField("innerTask");
                inner.setAccessible(true);
                Object task = inner.get(pending);
                for (Field f : task.getClass().getDeclaredFields()) {
                    if (!f.getName().equals(name)) continue;
                    f.setAccessible(true);
                    out.add(f.get(task));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
