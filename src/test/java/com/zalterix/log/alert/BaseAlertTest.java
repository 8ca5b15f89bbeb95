/*
 * Checks, under Robolectric, how the Alert helpers start BaseAlert and how the pressed button gets
 * back to the caller. Most tests ask Alert to show a dialog from a Caller activity and build
 * BaseAlert from the intent that was started. They press a button and feed the alert's result code
 * and intent back into the caller, whose onActivityResult records what arrived. The
 * application-context test reads the intent the application started instead, and the back-button
 * test presses back rather than a button.
 */
package com.zalterix.log.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.zalterix.log.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Alert.show* opens BaseAlert for result; the pressed button comes back to onActivityResult(0xffff, …). */
@RunWith(RobolectricTestRunner.class)
public class BaseAlertTest {

    /**
     * Stands in for the screen that asks for the alert. Its fields start at 0, 0 and -1, so a test
     * can tell whether a result arrived.
     */
    public static class Caller extends Activity {
        int requestCode, resultCode, type = -1;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            // Reads the type extra with -1 as the fallback, so -1 means the alert returned no
            // type.
            this.type = data.getIntExtra("type", -1);
        }
    }

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh caller with an empty
     * queue of started activities.
     */
    private final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();

    /** Opens the alert the caller just asked for, lets click() press a button, hands the answer back. */
    private BaseAlert answer(int buttonId) {
        // Takes the latest start-for-result from the caller. The assertion checks that it used
        // Alert.res as its request code.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(Alert.res, request.requestCode);
        BaseAlert alert = Robolectric.buildActivity(BaseAlert.class, request.intent).setup().get();
        alert.findViewById(buttonId).performClick();
        // The click must finish the alert before its result code and intent are read and
        // forwarded.
        assertTrue(alert.isFinishing());
        // Delivers the alert's result to the caller the way the framework would after finish,
        // which fills the caller's three fields.
        shadowOf(caller).receiveResult(request.intent, shadowOf(alert).getResultCode(),
                shadowOf(alert).getResultIntent());
        return alert;
    }

    @Test
    public void oneButtonAnswersOkWithFinishType() {
        Alert.showOne(caller, "保存成功", 7);
        BaseAlert alert = answer(R.id.alert_ok);
        assertEquals(View.VISIBLE, alert.findViewById(R.id.my_alert1).getVisibility());
        assertEquals("保存成功", ((TextView) alert.findViewById(R.id.my_alert1_content)).getText().toString());
        // Expects request code 0xffff, result code 4 from the ok button, and the type 7 passed to
        // showOne echoed back.
        assertEquals(0xffff, caller.requestCode);
        assertEquals(4, caller.resultCode);
        assertEquals(7, caller.type);
    }

    @Test
    public void twoButtonsAnswerYesOrNo() {
        // The six-argument form sets the title, the message and both button labels. The custom
        // button answers with result code 1 and type 3.
        Alert.showTwo(caller, "标题", "删除作品？", "删除", "不删", 3);
        BaseAlert alert = answer(R.id.alert_custom);
        assertEquals(View.VISIBLE, alert.findViewById(R.id.my_alert2).getVisibility());
        assertEquals("删除", ((TextView) alert.findViewById(R.id.alert_custom)).getText().toString());
        assertEquals("不删", ((TextView) alert.findViewById(R.id.alert_cancel)).getText().toString());
        assertEquals(1, caller.resultCode);
        assertEquals(3, caller.type);

        // The short form, with the same type, is answered through cancel, which gives result code
        // 2.
        Alert.showTwo(caller, "删除作品？", 3);
        answer(R.id.alert_cancel);
        assertEquals(2, caller.resultCode);
    }

    @Test
    public void showFromAnyContextOpensAOneButtonAlert() {
        Alert.show(RuntimeEnvironment.getApplication(), "提示", "链接已复制");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // No activity waits for a result here. The intent must carry FLAG_ACTIVITY_NEW_TASK to
        // start from the application context, so the test only checks that the alert closes.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        BaseAlert alert = Robolectric.buildActivity(BaseAlert.class, intent).setup().get();
        assertEquals("提示", ((TextView) alert.findViewById(R.id.my_alert1_title)).getText().toString());
        assertEquals("链接已复制", ((TextView) alert.findViewById(R.id.my_alert1_content)).getText().toString());
        alert.findViewById(R.id.alert_ok).performClick();
        assertTrue(alert.isFinishing());
    }

    @Test
    public void backIsIgnoredUnlessAllowed() {
        // The trailing false is expected to block back: onBackPressed must leave the alert open.
        Alert.showTwo(caller, "标题", "必须选择", "是", "否", 1, false);
        BaseAlert locked = Robolectric.buildActivity(BaseAlert.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        locked.onBackPressed();
        assertFalse(locked.isFinishing());

        // showOne has no such flag, so back closes the alert. The result is RESULT_CANCELED rather
        // than a button's code.
        Alert.showOne(caller, "提示", 1);
        BaseAlert free = Robolectric.buildActivity(BaseAlert.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        free.onBackPressed();
        assertTrue(free.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(free).getResultCode());
    }
}
