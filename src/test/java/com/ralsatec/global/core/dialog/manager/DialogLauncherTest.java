/*
 * Tests DialogLauncher's per-activity stack of BaseDialogs under Robolectric. Showing or pushing a
 * dialog puts it on top and hides the one below, and closing the top dialog shows the one below
 * again. Closing the last dialog backs the activity out once, and HostActivity counts back presses
 * so tests can tell a dialog closing from the activity leaving. stacks is a static map keyed by
 * activity, so tearDown clears it; open shows a class with key_overlay set, idles the main looper
 * so posted work runs, and returns the live top dialog.
 */
package com.ralsatec.global.core.dialog.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralsatec.global.R;
import com.ralsatec.global.common.ErrorMessage;
import com.ralsatec.global.domain.AgreementList;
import com.ralsatec.global.listener.IStatusListener;
import com.ralsatec.global.ui.dialog.BaseWebDialog;
import com.ralsatec.global.ui.dialog.PayFailedHelpWebDialog;
import com.ralsatec.global.ui.dialog.ProtocolConfirmDialog;
import com.ralsatec.global.ui.dialog.ProtocolDialog;
import com.ralsatec.global.ui.dialog.ProtocolNewDialog;
import com.ralsatec.global.ui.dialog.RelationFailedDialog;
import com.ralsatec.global.ui.dialog.manger.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogLauncherTest {
    private HostActivity activity;

    /** ProtocolDialog that records the activity results the launcher hands it. */
    public static class RecordingDialog extends ProtocolDialog {
        /**
         * Only the request code is kept, which is enough to tell which dialog got a result and
         * with which code.
         */
        public final List<Integer> results = new ArrayList<>();

        public RecordingDialog(Activity activity) {
            super(activity);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode);
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // stacks outlives each test instance, so it is emptied here before the next test builds
        // its activity.
        DialogLauncher.stacks.clear();
    }

    private BaseDialog top() {
        return DialogLauncher.peekLive(activity);
    }

    private BaseDialog open(Class<? extends BaseDialog> cls) {
        // Every dialog opened this way gets key_overlay true.
        DialogLauncher.show(activity, cls, DialogLauncher.newArgs().put("key_overlay", true));
        ShadowLooper.idleMainLooper();
        return top();
    }

    @Test
    public void relationFailedDialogShowsTheErrorAndItsCloseButtonBacksTheActivityOut() {
        // With params, showDialog builds a fresh dialog: error_msg fills the content text, while
        // the title shows the bind error message.
        DialogLauncher.showDialog(activity, RelationFailedDialog.class, DialogLauncher.newParams()
                .put("key_overlay", true)
                .put("error_msg", "This account is bound elsewhere"));
        ShadowLooper.idleMainLooper();
        BaseDialog dialog = top();
        assertTrue(dialog instanceof RelationFailedDialog);
        assertTrue(dialog.isShowing());
        assertEquals("This account is bound elsewhere",
                ((TextView) dialog.findViewById(R.id.txt_content_gravity_left_default)).getText().toString());
        assertEquals(ErrorMessage.BIND_ERROR.getMessage(activity),
                ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());

        // No dialog sits below, so closing this one finishes it and backs the activity out exactly
        // once.
        dialog.findViewById(R.id.img_close).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        assertTrue(dialog.isFinished());
        assertEquals(1, activity.backPresses);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relationFailedDialogWithoutAMessageShowsTheGenericBindError() {
        // With empty params the content falls back to the generic bind error text.
        DialogLauncher.showDialog(activity, RelationFailedDialog.class, DialogLauncher.newParams());
        ShadowLooper.idleMainLooper();
        assertEquals(ErrorMessage.BIND_ERROR.getMessage(activity),
                ((TextView) top().findViewById(R.id.txt_content_gravity_left_default)).getText().toString());
    }

    @Test
    public void protocolDialogShowsTheAgreementTextAndClosesByItsIcon() {
        BaseDialog dialog = open(ProtocolDialog.class);
        String text = ((TextView) dialog.findViewById(R.id.txt_protocol)).getText().toString();
        assertTrue(text, text.startsWith("User agreement"));

        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, activity.backPresses);
    }

    @Test
    public void pushedDialogHidesTheOneBelowAndBackBringsItBack() {
        BaseDialog below = open(ProtocolDialog.class);
        final List<String> answers = new ArrayList<>();
        // Without the replace flag, the protocol dialog stays alive but hidden beneath the confirm
        // dialog.
        DialogLauncher.show(activity, ProtocolConfirmDialog.class, DialogLauncher.newParams()
                .put("k_callback", new IStatusListener() {
                    public void onSuccess() {
                        answers.add("ok");
                    }

                    public void onFailed(String msg) {
                        answers.add(msg);
                    }
                }));
        BaseDialog confirm = top();
        assertFalse(below.isShowing());
        assertFalse(below.isFinished());
        assertTrue(confirm.isShowing());

        // Confirm calls onSuccess and finishes itself, and the dialog below is shown again;
        // something is still on the stack, so the activity gets no back press.
        confirm.findViewById(R.id.btn_confirm).performClick();

        assertEquals(List.of("ok"), answers);
        assertTrue(confirm.isFinished());
        assertSame(below, top());
        assertTrue(below.isShowing());
        assertEquals(0, activity.backPresses);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void replaceFlagDestroysTheDialogBelow() {
        BaseDialog first = open(ProtocolDialog.class);
        // A true last argument replaces the dialog below, finishing it and removing it so only one
        // live dialog remains.
        DialogLauncher.pushDialog(activity, ProtocolConfirmDialog.class, DialogLauncher.newParams(), true);
        BaseDialog second = top();
        assertTrue(first.isFinished());
        assertFalse(first.isShowing());
        assertEquals(1, DialogLauncher.getLiveDialogCount(activity));

        // Nothing is left under the replacement, so closing it backs the activity out.
        second.findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, activity.backPresses);
    }

    @Test
    public void dialogThatEndsItselfWhileSettingUpIsNeitherShownNorStacked() {
        BaseDialog below = open(ProtocolDialog.class);
        final List<String> answers = new ArrayList<>();
        DialogLauncher.show(activity, ProtocolNewDialog.class, DialogLauncher.newParams()
                .put("protocol_items", new AgreementList(null))
                .put("k_callback", new IStatusListener() {
                    public void onSuccess() {
                        answers.add("ok");
                    }

                    public void onFailed(String msg) {
                        answers.add(msg);
                    }
                }));
        assertEquals(List.of("ok"), answers);
        assertSame(below, top());
        assertTrue(below.isShowing());
        assertEquals(1, DialogLauncher.getLiveDialogCount(activity));
    }

    @Test
    public void goBackClosesTheTopDialogWhicheverDialogAsks() {
        BaseDialog below = open(ProtocolDialog.class);
        BaseDialog above = open(ProtocolDialog.class);
        // Calling onBackClicked on the lower dialog still closes the top one, because going back
        // acts on the stack and not on the dialog that asks.
        below.onBackClicked();
        assertTrue(above.isFinished());
        assertFalse(below.isFinished());
        assertTrue(below.isShowing());
    }

    @Test
    public void closeAllBacksOutWhileReturnToPayKeepsTheActivity() {
        BaseDialog first = open(ProtocolDialog.class);
        BaseDialog second = open(ProtocolDialog.class);
        // returnToPay finishes every dialog and removes this activity's entry from stacks without
        // a back press; closeAll below clears the stack the same way but then backs out once.
        DialogLauncher.returnToPay(activity);
        assertTrue(first.isFinished() && second.isFinished());
        assertFalse(first.isShowing() || second.isShowing());
        assertNull(DialogLauncher.stacks.get(activity));
        assertEquals(0, activity.backPresses);
        assertFalse(activity.isFinishing());

        open(ProtocolDialog.class);
        open(ProtocolDialog.class);
        DialogLauncher.closeAll(activity);
        assertEquals(1, activity.backPresses);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDialogWhoseTeardownBacksOutGetsNoSecondBackPress() {
        // Destroying the help page closes the pay pages, which already backs the activity out.
        DialogLauncher.show(activity, PayFailedHelpWebDialog.class, DialogLauncher.newParams()
                .put("helpUrl", "https://example.org/help"));
        BaseWebDialog web = (BaseWebDialog) top();
        // The count stays at exactly one even though both this dialog's teardown and the emptying
        // of the stack end in backing out.
        web.exitButton.performClick();
        assertTrue(web.isFinished());
        assertEquals(1, activity.backPresses);
    }

    @Test
    public void showDialogWithoutParamsReturnsToTheLiveInstance() {
        BaseDialog protocol = open(ProtocolDialog.class);
        BaseDialog confirm = open(ProtocolConfirmDialog.class);
        // Without params, showDialog returns to the live ProtocolDialog and finishes what sits
        // above it instead of building a second one.
        DialogLauncher.showDialog(activity, ProtocolDialog.class);
        assertTrue(confirm.isFinished());
        assertSame(protocol, top());
        assertTrue(protocol.isShowing());
        assertEquals(1, DialogLauncher.getLiveDialogCount(activity));
    }

    @Test
    public void activityCallbacksReachTheTopDialog() {
        BaseDialog below = open(RecordingDialog.class);
        RecordingDialog above = (RecordingDialog) open(RecordingDialog.class);

        // Only the top dialog gets the result; the lower one, though also a RecordingDialog,
        // records nothing.
        DialogLauncher.dispatchActivityResult(activity, 7, Activity.RESULT_OK, null);
        assertEquals(List.of(7), above.results);
        assertTrue(((RecordingDialog) below).results.isEmpty());

        // Pause hides the top dialog and resume shows it again, while the lower dialog stays
        // hidden throughout.
        DialogLauncher.dispatchPause(activity);
        assertFalse(above.isShowing());
        DialogLauncher.dispatchResume(activity);
        assertTrue(above.isShowing());
        assertFalse(below.isShowing());

        // The activity going away tears every dialog down without a back press.
        DialogLauncher.dispatchDestroy(activity);
        assertTrue(above.isFinished() && below.isFinished());
        assertEquals(0, activity.backPresses);
    }
}
