/*
 * Checks that a custom event is logged under the tag Answers with the logged-in user's id. The
 * event is handled through the main looper, so the looper is idled before the log is read.
 */
package com.ixranix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dorririx.ConfigClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReceiverCustomEvTest {

    @Test
    public void sendCustomEvLogsTheEventWithTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigClass.saveUserNameAndPasswordAndID(app, "a@b.c", "pw", 42);
        ConfigClass.sendCustomEv(app, "OpenBook");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("event OpenBook {userId=42}", ShadowLog.getLogsForTag("Answers").get(0).msg);
    }
}
