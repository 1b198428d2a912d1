/*
 * Scrolls a ListView by a pixel offset on the UI thread by calling trackMotionScroll(int, int)
 * through reflection. The method is looked up on the list's runtime class or a superclass and
 * receives the negated offset as both arguments. Any reflection failure is printed, and the list
 * is left where it was.
 */
package com.quadania.tw.utils;

import android.app.Activity;
import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WindowSoftInputModeUtils {
    /**
     * 移动listview的滚动条
     *
     * @param y
     */
    public static void scrollVertical(final ListView listView, final Activity activity, final int y) {
        if (listView != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (listView != null) {
                        Class<?> clazz = null;
                        Method methodTrack = null;
                        // 实例化参数类型数组
                        Class<?>[] parameterTypes = new Class<?>[2];
                        parameterTypes[0] = int.class;
                        parameterTypes[1] = int.class;
                        clazz = listView.getClass();
                        // getDeclaredMethod only sees methods declared by that exact class, so the
                        // loop climbs superclasses until it finds a match or reaches Object.
                        while (clazz != Object.class) {
                            try {
                                methodTrack = clazz.getDeclaredMethod("trackMotionScroll", parameterTypes);
                                break;
                            } catch (NoSuchMethodException | SecurityException e) {
                                // 当前类没有该方法，继续在父类中查找
                            }

                            clazz = clazz.getSuperclass();

                        }
                        // 获取方法，设置方法可执行为true
                        if (methodTrack != null) {
                            // The method comes from getDeclaredMethod and may be non-public, so
                            // access is opened before invoking it.
                            methodTrack.setAccessible(true);
                            try {
                                // For example, y = 100 calls trackMotionScroll(-100, -100).
                                methodTrack.invoke(listView, -y, -y);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        }
    }
}
