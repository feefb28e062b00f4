/*
 * Keeps a stack of StackablePage views for each activity, so one Activity can host a navigation of
 * BaseLayout screens, each becoming its whole content view in turn. launchPage builds a page by
 * reflection, pauses or destroys the previous top, then shows and pushes the new one. closeTop
 * pops the top live page and reshows the next, and once none remain a BackHandlingActivity is sent
 * a back press. Lifecycle calls, new intents, activity results and permission results go only to
 * the topmost unfinished page, and finished pages met on the way are dropped. The stacks map and
 * the resumed flag are static and shared by every activity.
 */
package com.ralsatec.global.pay.callback.page;

import android.app.Activity;
import android.content.Intent;

import com.ralsatec.global.view.dialog.host.BackHandlingActivity;
import com.ralsatec.global.ui.layout.manager.BaseLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public final class PageStackManager {
    /**
     * Keyed by the Activity instance itself; each entry keeps a strong reference to its activity
     * until closeAllPages removes it.
     */
    public static Map<Activity, Stack<StackablePage>> stacks = new HashMap<>();
    /**
     * One flag for all activities: resumeActivity sets it, pauseActivity clears it, and launchPage
     * reads it to decide whether a new page gets onResume before it is shown.
     */
    public static boolean resumed = false;

    public static Stack<StackablePage> getStack(Activity activity) {
        return obtainStack(activity, false);
    }

    /**
     * With obtainIfAbsent false, an activity with no stack yields null; with true, a new empty
     * Stack is stored and returned, so later calls see that same instance.
     */
    public static Stack<StackablePage> obtainStack(Activity activity, boolean obtainIfAbsent) {
        try {
            Stack<StackablePage> stack = stacks.get(activity);
            if (stack == null && obtainIfAbsent) {
                stacks.put(activity, stack = new Stack<StackablePage>());
            }
            return stack;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void openPage(Activity activity, Class<? extends BaseLayout> klass, Map<String, Object> argMap) {
        launchPage(activity, klass, argMap, false);
    }

    public static void launchPage(Activity activity, Class<? extends BaseLayout> klass, Map<String, Object> argMap,
                                           boolean removePrevious) {
        try {
            removeFinished(activity);
            // klass must declare a public constructor taking exactly one Activity; otherwise
            // getConstructor throws and the catch below rethrows it wrapped in a RuntimeException.
            Constructor<? extends BaseLayout> constructor = klass.getConstructor(Activity.class);
            BaseLayout page = constructor.newInstance(activity);
            page.setArguments(argMap);
            page.init();
            // A page opened while the activity is paused skips onResume here and gets it later
            // from resumeActivity, which resumes the top page.
            if (resumed) {
                page.onResume();
            }
            // The previous top is read before the push, so it is the page being covered. With
            // removePrevious it goes through destroyPage but is not taken out of the stack here.
            // Otherwise it is only paused, and showTopPage resumes it later.
            StackablePage prev = peekPage(activity);
            if (prev != null) {
                if (removePrevious) {
                    destroyPage(prev);
                } else {
                    prev.onPause();
                }
            }
            page.show();
            // The new page replaces the activity's whole content view; pages underneath survive
            // only as objects in the stack.
            activity.setContentView(page);
            push(activity, page);
            page.onShown();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Prunes finished pages anywhere in the stack, not just at the top; null entries are kept.
     */
    public static void removeFinished(Activity activity) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null || stack.empty()) {
                return;
            }
            for (Iterator<StackablePage> it = stack.iterator(); it.hasNext(); ) {
                StackablePage page = it.next();
                if (page != null && page.isFinished()) {
                    it.remove();
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void push(Activity activity, StackablePage item) {
        try {
            Stack<StackablePage> stack = obtainStack(activity, true);
            if (stack == null) {
                return;
            }
            // Null items and pages already present (by equals, through contains) are ignored, so
            // each page holds at most one slot.
            if (item != null && !stack.contains(item)) {
                stack.push(item);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static StackablePage peekPage(Activity activity) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return null;
            }
            return stack.empty() ? null : stack.peek();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The order matters: popPage first destroys the live top, then showTopPage finds the next live
     * page or, with none left, backs out of a BackHandlingActivity.
     */
    public static void closeTop(Activity activity) {
        try {
            popPage(activity);
            showTopPage(activity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void popPage(Activity activity) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            // Finished pages are popped and discarded without destroy calls until the first live
            // one, which is destroyed; a null entry is popped and ends the loop. Example: with
            // stack [A, B finished, C finished] and C on top, C and B are popped, then A is
            // destroyed, leaving the stack empty.
            while (!stack.empty()) {
                StackablePage page = stack.pop();
                if (page == null) {
                    return;
                }
                if (!page.isFinished()) {
                    destroyPage(page);
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The calls run in the order finish, onPause, onDestroy; an exception from any of them skips
     * the rest and is rethrown.
     */
    public static void destroyPage(StackablePage page) {
        try {
            page.finish();
            page.onPause();
            page.onDestroy();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns false when there is no stack, when it is empty, or when the top page declines;
     * finished pages are not pruned first.
     */
    public static boolean canHandleBack(Activity activity) {
        StackablePage page = peekPage(activity);
        return page != null && page.handlesBack();
    }

    public static void showTopPage(Activity activity) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            // Walks down from the top, removing finished pages, and reshows the first live one
            // with onResume, show and setContentView; the page must be a BaseLayout or the cast
            // throws. A null top ends the walk and falls through to the back press below.
            while (!stack.empty()) {
                StackablePage page = stack.peek();
                if (page == null) {
                    break;
                }
                if (!page.isFinished()) {
                    page.onResume();
                    page.show();
                    activity.setContentView((BaseLayout) page);
                    return;
                }
                stack.remove(page);
            }
            // pop back after all pages are closed
            if (activity instanceof BackHandlingActivity) {
                // Unlike backPressIfNeeded, this path does not check isFinishing before pressing
                // back.
                activity.onBackPressed();
                activity.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * closeAll runs only when a stack exists, so an activity with no stack gets no back press
     * here, although calling closeAll directly would still send one.
     */
    public static void closeAllIfPresent(Activity activity) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            closeAll(activity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void closeAll(Activity activity) {
        closeAllPages(activity, true);
    }

    /**
     * With backPress false, the pages are torn down and the map entry removed, but the activity is
     * left in place.
     */
    public static synchronized void closeAllPages(Activity activity, boolean backPress) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                backPressIfNeeded(activity, backPress);
                return;
            }
            // Every entry is removed, but only non-null unfinished pages go through destroyPage,
            // so finished pages get no further lifecycle calls.
            for (Iterator<StackablePage> it = stack.iterator(); it.hasNext(); ) {
                StackablePage page = it.next();
                if (page != null && !page.isFinished()) {
                    destroyPage(page);
                }
                it.remove();
            }
            // After this, getStack returns null for the activity until a later push creates a new
            // stack.
            stacks.remove(activity);
            // The back press is tried both when no stack existed and after teardown, subject to
            // the checks in backPressIfNeeded.
            backPressIfNeeded(activity, backPress);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static synchronized void backPressIfNeeded(Activity activity, boolean needed) {
        try {
            // Nothing happens when no back press was requested or the activity is already
            // finishing, and activities that are not BackHandlingActivity are left alone.
            if (!needed || activity.isFinishing()) {
                return;
            }
            if (activity instanceof BackHandlingActivity) {
                // pop back after all pages are closed
                activity.onBackPressed();
                activity.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void dispatchNewIntent(Activity activity, Intent intent) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            // Same walk as the other dispatchers, resumeActivity and pauseTopPage: peek at the
            // top, deliver to it if live, else remove it and look again; an empty stack or a null
            // top means nobody receives the call.
            while (!stack.empty()) {
                StackablePage page = stack.peek();
                if (page == null) {
                    break;
                }
                if (!page.isFinished()) {
                    page.onNewIntent(intent);
                    return;
                }
                stack.remove(page);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode,
                                              Intent intent) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                StackablePage page = stack.peek();
                if (page == null) {
                    break;
                }
                if (!page.isFinished()) {
                    page.onActivityResult(requestCode, resultCode, intent);
                    return;
                }
                stack.remove(page);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void dispatchPermissionResult(Activity activity, int requestCode,
                                                String[] permissions, int[] grantResults) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                StackablePage page = stack.peek();
                if (page == null) {
                    break;
                }
                if (!page.isFinished()) {
                    page.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    return;
                }
                stack.remove(page);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void pauseActivity(Activity activity) {
        // The flag is cleared before the top page is paused, so any page launched from then on is
        // not resumed at creation.
        resumed = false;
        pauseTopPage(activity);
    }

    public static void resumeActivity(Activity activity) {
        try {
            // The flag is set even when the activity has no stack, so pages launched afterwards
            // get onResume on creation.
            resumed = true;
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                StackablePage page = stack.peek();
                if (page == null) {
                    break;
                }
                if (!page.isFinished()) {
                    page.onResume();
                    return;
                }
                stack.remove(page);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void pauseTopPage(Activity activity) {
        try {
            Stack<StackablePage> stack = getStack(activity);
            if (stack == null) {
                return;
            }
            while (!stack.empty()) {
                StackablePage page = stack.peek();
                if (page == null) {
                    break;
                }
                if (!page.isFinished()) {
                    page.onPause();
                    return;
                }
                stack.remove(page);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Params.with returns the same map, so arguments chain: newArgMap().with("a", 1).with("b", 2)
     * yields a two-entry map ready for openPage.
     */
    public static Params<String, Object> newArgMap() {
        return new Params<>();
    }

    public static Args newArgs() {
        return new Args();
    }

    public static class Params<K, V> extends HashMap<K, V> {
        public Params<K, V> with(K k, V v) {
            super.put(k, v);
            return this;
        }
    }

    /**
     * Page arguments whose put returns the map itself, so calls chain.
     */
    public static class Args extends Params<String, Object> {
        @Override
        public Args put(String k, Object v) {
            super.put(k, v);
            return this;
        }
    }
}
