/*
 * All state lives in the static stacks map: one Stack of dialogs per Activity, bottom first. The
 * open, back and close methods repost themselves to the main thread, so those changes happen only
 * there. Opening always ends in open and closing in goBack or closeAllDialogs. The dispatch
 * methods relay host callbacks. Finished dialogs may linger in a stack until peekLive or
 * removeFinished drops them, so code reads the top through peekLive rather than Stack.peek.
 */
package com.ralsatec.global.core.dialog.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.ralsatec.global.ui.dialog.manger.BaseDialog;
import com.ralsatec.global.view.dialog.host.BackHandlingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Opens, stacks and closes the SDK's dialogs, one stack per host activity, as PageStackManager
 * does for pages. A dialog opened on top pauses (hides) the one below; with the replace flag the
 * one below is destroyed. Closing the last dialog sends the host a back press when it is a
 * BackHandlingActivity. The many method names are the forms the callers use; each open form ends
 * in {@link #open}.
 */
public class DialogLauncher {
    /**
     * An entry appears on the first open for an activity and is removed only by closeAllDialogs,
     * which dispatchDestroy also uses; goBack can leave an empty stack behind.
     */
    public static final Map<Activity, Stack<BaseDialog>> stacks = new HashMap<>();

    protected DialogLauncher() {
    }

    // ---- params ----

    public static DialogParams<String, Object> newParams() {
        return new DialogParams<>();
    }

    public static DialogParams<String, Object> newArgs() {
        // newArgs, create and getParams are the same call under other names, and each returns a
        // new empty map.
        return newParams();
    }

    public static DialogParams<String, Object> create() {
        return newParams();
    }

    public static DialogParams<String, Object> getParams() {
        return newParams();
    }

    // ---- open on top (the dialog below is paused) ----

    public static void show(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params) {
        // Opens on top without replacing: the current top dialog is paused, not destroyed, and
        // comes back when the new one is closed through goBack.
        open(activity, klass, params, false);
    }

    public static void showDialog(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params) {
        open(activity, klass, params, false);
    }

    /**
     * Without params: brings back the live instance of klass if the stack has one (the caller
     * reopens a dialog it came from), otherwise opens a new one on top.
     */
    public static void showDialog(Activity activity, Class<? extends BaseDialog> klass) {
        // Null params are fine here: open swaps in an empty map whenever a new dialog has to be
        // built.
        popToDialog(activity, klass, null, false);
    }

    public static void openDialog(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params) {
        open(activity, klass, params, false);
    }

    public static void launch(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params) {
        open(activity, klass, params, false);
    }

    // ---- open with the replace flag (true destroys the dialog below) ----

    public static void show(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params,
                            boolean replaceCurrent) {
        // With replaceCurrent false this equals the three-argument show; the other flag forms
        // below differ only in name.
        open(activity, klass, params, replaceCurrent);
    }

    public static void showDialog(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params,
                                  boolean replaceCurrent) {
        open(activity, klass, params, replaceCurrent);
    }

    public static void switchDialog(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params,
                                    boolean replaceCurrent) {
        open(activity, klass, params, replaceCurrent);
    }

    public static void showWithFlag(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params,
                                    boolean replaceCurrent) {
        open(activity, klass, params, replaceCurrent);
    }

    public static void showDialogWithOption(Activity activity, Class<? extends BaseDialog> klass,
                                            Map<String, Object> params, boolean replaceCurrent) {
        open(activity, klass, params, replaceCurrent);
    }

    public static void pushDialog(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params,
                                  boolean replaceCurrent) {
        open(activity, klass, params, replaceCurrent);
    }

    public static void replaceDialog(Activity activity, Class<? extends BaseDialog> klass, Map<String, Object> params,
                                     boolean replaceCurrent) {
        open(activity, klass, params, replaceCurrent);
    }

    /**
     * Back to the live instance of klass in the stack: the dialogs above it are destroyed and it
     * is resumed. Without one, klass is opened as by the other forms.
     */
    public static void popToDialog(final Activity activity, final Class<? extends BaseDialog> klass,
                                   final Map<String, Object> params, final boolean replaceCurrent) {
        // Off the main thread the whole call is reposted with the same arguments and this call
        // returns at once, so the caller cannot assume the stack has changed on return.
        if (postIfOffMain(new Runnable() {
            public void run() {
                popToDialog(activity, klass, params, replaceCurrent);
            }
        })) {
            return;
        }
        Stack<BaseDialog> stack = stacks.get(activity);
        BaseDialog target = null;
        if (stack != null) {
            // The loop walks bottom to top without breaking, so when there are two live instances
            // of klass the upper one is chosen.
            for (BaseDialog d : stack) {
                if (!d.isFinished() && d.getClass() == klass) {
                    target = d;
                }
            }
        }
        if (target == null) {
            // replaceCurrent only takes effect on this path, when there is no live instance to go
            // back to.
            open(activity, klass, params, replaceCurrent);
            return;
        }
        // For example, with A, B and C on the stack and klass B, C is destroyed and B resumed.
        // Finished entries above B are popped without a second teardown.
        while (!stack.empty() && stack.peek() != target) {
            BaseDialog d = stack.pop();
            if (!d.isFinished()) {
                destroy(d);
            }
        }
        target.onResume();
    }

    /**
     * The one launch sequence: construct with (Activity), params (never null), views, then pause
     * or destroy the previous top, show, push, and trackShowAfter once the new dialog is the top.
     */
    public static void open(final Activity activity, final Class<? extends BaseDialog> klass,
                            final Map<String, Object> params, final boolean replaceCurrent) {
        if (postIfOffMain(new Runnable() {
            public void run() {
                open(activity, klass, params, replaceCurrent);
            }
        })) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseDialog dialog;
        try {
            // Drops finished entries first, so the stack holds only live dialogs before the new
            // one is pushed.
            removeFinished(activity);
            // klass needs a public constructor that takes an Activity. Any failure, including an
            // exception thrown inside that constructor, is rethrown unchecked on the main thread.
            dialog = klass.getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // setParams always receives a map, never null.
        dialog.setParams(params != null ? params : new DialogParams<String, Object>());
        dialog.initViews();
        // A dialog may end itself while setting up (nothing to show): it is not shown or pushed.
        if (dialog.isFinished()) {
            return;
        }
        // The previous top is touched only after the new dialog has built itself, so a dialog that
        // finishes during initViews leaves the one below as it was.
        BaseDialog prev = peekLive(activity);
        if (prev != null) {
            if (replaceCurrent) {
                destroy(prev);
            } else {
                prev.onPause();
            }
        }
        // The dialog is pushed only after show returns, so code running inside show still sees the
        // previous dialog as the top of the stack.
        dialog.show();
        Stack<BaseDialog> stack = stacks.get(activity);
        if (stack == null) {
            stacks.put(activity, stack = new Stack<BaseDialog>());
        }
        stack.push(dialog);
        dialog.trackShowAfter();
    }

    // ---- close ----

    /**
     * Destroys the top live dialog and resumes the next one; with none left, a BackHandlingActivity
     * that is not finishing gets a back press.
     */
    public static void goBack(final Activity activity) {
        if (postIfOffMain(new Runnable() {
            public void run() {
                goBack(activity);
            }
        })) {
            return;
        }
        Stack<BaseDialog> stack = stacks.get(activity);
        if (stack == null) {
            return;
        }
        // Finished entries on top are popped silently, and only the first live one is torn down,
        // so one call closes exactly one dialog. With A and B live, B is destroyed and A resumed;
        // with A alone, A is destroyed and the host gets a back press.
        while (!stack.empty()) {
            BaseDialog d = stack.pop();
            if (!d.isFinished()) {
                destroy(d);
                break;
            }
        }
        BaseDialog next = peekLive(activity);
        if (next != null) {
            next.onResume();
            return;
        }
        // A closing activity (the dialog's own teardown may have backed it out) gets no extra one.
        if (!activity.isFinishing() && activity instanceof BackHandlingActivity) {
            activity.onBackPressed();
            // Zero for both animations turns off the transition that the back press would
            // otherwise play.
            activity.overridePendingTransition(0, 0);
        }
    }

    public static void close(Activity activity) {
        goBack(activity);
    }

    public static void dismissTop(Activity activity) {
        goBack(activity);
    }

    public static void dismissAll(Activity activity) {
        closeAllDialogs(activity, true);
    }

    public static void closeAll(Activity activity) {
        closeAllDialogs(activity, true);
    }

    public static void returnToDefault(Activity activity) {
        closeAllDialogs(activity, true);
    }

    /**
     * Closes every dialog but sends no back press, so the pay page under the dialogs stays.
     */
    public static void returnToPay(Activity activity) {
        closeAllDialogs(activity, false);
    }

    public static void closeAllDialogs(final Activity activity, final boolean backPress) {
        if (postIfOffMain(new Runnable() {
            public void run() {
                closeAllDialogs(activity, backPress);
            }
        })) {
            return;
        }
        // The entry is removed before any teardown, so a dialog that calls goBack or peekLive from
        // its own destroy finds no stack and changes nothing.
        Stack<BaseDialog> stack = stacks.remove(activity);
        if (stack != null) {
            // Walks a copy, bottom dialog first, so teardown callbacks never alter the list being
            // iterated.
            for (BaseDialog d : new ArrayList<>(stack)) {
                if (!d.isFinished()) {
                    destroy(d);
                }
            }
            stack.clear();
        }
        // backPress false keeps the host open; returnToPay and dispatchDestroy pass false.
        if (backPress && !activity.isFinishing() && activity instanceof BackHandlingActivity) {
            activity.onBackPressed();
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Number of live dialogs of the activity; 0 while the first one is being shown.
     */
    public static int getLiveDialogCount(Activity activity) {
        Stack<BaseDialog> stack = stacks.get(activity);
        int count = 0;
        if (stack != null) {
            for (BaseDialog d : stack) {
                // Finished dialogs still in the stack are skipped, and the stack itself is left
                // unchanged.
                if (!d.isFinished()) {
                    count++;
                }
            }
        }
        return count;
    }

    // ---- host activity callbacks ----

    public static void dispatchPause(Activity activity) {
        // Only the top live dialog hears pause and resume; open already paused the ones below when
        // it covered them.
        BaseDialog top = peekLive(activity);
        if (top != null) {
            top.onPause();
        }
    }

    public static void dispatchResume(Activity activity) {
        BaseDialog top = peekLive(activity);
        if (top != null) {
            top.onResume();
        }
    }

    public static void dispatchNewIntent(Activity activity, Intent intent) {
        // New intents, activity results and permission results likewise go only to the top live
        // dialog, so a dialog waiting for a result gets it only while it is on top.
        BaseDialog top = peekLive(activity);
        if (top != null) {
            top.onNewIntent(intent);
        }
    }

    public static void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        BaseDialog top = peekLive(activity);
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void dispatchPermissionResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults) {
        BaseDialog top = peekLive(activity);
        if (top != null) {
            top.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Goes to every live dialog, since the hidden ones size themselves again when shown.
     */
    public static void dispatchConfigurationChanged(Activity activity, Configuration newConfig) {
        Stack<BaseDialog> stack = stacks.get(activity);
        if (stack == null) {
            return;
        }
        for (BaseDialog d : new ArrayList<>(stack)) {
            if (!d.isFinished()) {
                d.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * The activity is going away: every dialog is destroyed (so no window leaks), without a back
     * press.
     */
    public static void dispatchDestroy(Activity activity) {
        closeAllDialogs(activity, false);
    }

    // ---- helpers ----

    /**
     * The same teardown as PageStackManager.destroyPage: finish, pause, destroy.
     */
    public static void destroy(BaseDialog dialog) {
        // Does not check isFinished itself; every caller in this class checks first, so each
        // dialog is torn down once.
        dialog.finish();
        dialog.onPause();
        dialog.onDestroy();
    }

    public static void removeFinished(Activity activity) {
        Stack<BaseDialog> stack = stacks.get(activity);
        if (stack == null) {
            return;
        }
        // Removes through the iterator, which deletes entries while walking the Stack without a
        // ConcurrentModificationException.
        for (Iterator<BaseDialog> it = stack.iterator(); it.hasNext(); ) {
            if (it.next().isFinished()) {
                it.remove();
            }
        }
    }

    /**
     * Top live dialog; finished ones above it are dropped.
     */
    public static BaseDialog peekLive(Activity activity) {
        Stack<BaseDialog> stack = stacks.get(activity);
        if (stack == null) {
            return null;
        }
        // Unlike removeFinished, this drops only the finished entries above the top live one;
        // finished ones lower down stay until a later cleanup.
        while (!stack.empty()) {
            BaseDialog d = stack.peek();
            if (!d.isFinished()) {
                return d;
            }
            stack.pop();
        }
        return null;
    }

    /**
     * Dialogs are windows of the main thread: a call from another thread is posted there.
     */
    public static boolean postIfOffMain(Runnable r) {
        // On the main thread the caller does its work at once. Elsewhere the work is posted and
        // runs later, in order with other posts, and the caller must return without acting.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(r);
        return true;
    }

    /**
     * Chainable params: put and with return the builder. It is the map handed to setParams.
     */
    public static class DialogParams<K, V> extends HashMap<K, Object> {
        /**
         * Returns the builder instead of the previous value that Map.put returns, so code that
         * reads put's result as the old value gets this map.
         */
        @Override
        public DialogParams<K, V> put(K key, Object value) {
            super.put(key, value);
            return this;
        }

        /**
         * Same as put but typed by V; for example newParams().with("id", 1).with("name", "x")
         * builds a map with two entries.
         */
        public DialogParams<K, V> with(K key, V value) {
            super.put(key, value);
            return this;
        }
    }
}
