/*
 * Runs RecordListDWM against a MockWebServer and checks the JSON it posts for the day, week and
 * month tabs, the rows it lists from each reply, and the tab button states. Also checks that a
 * refused reply shows the server's message and that the dialog button closes the screen.
 */
package tw.com.Cyratra.USBeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordListDWMTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Fixed port: the test gives the activity no server address, so the requests taken below
        // arrive only if it posts to this port.
        server.start(8765);
        // Written before the activity is created; its first request is checked to carry these
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_UserData", 0).edit()
                .putString("Userid", "A001").putString("Passwd", "1234").commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Tries up to 500 rounds, each advancing the main looper 10 ms and sleeping 10 ms of real time
     * so network threads can finish; after about 5 seconds the final assertion fails the test.
     */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static String log(String... times) {
        // Builds a success reply whose PunchLog array holds the given strings, one per row.
        return "{\"Status\":\"Y\",\"PunchLog\":" + new org.json.JSONArray(java.util.Arrays.asList(times)) + "}";
    }

    @Test
    public void tabsPostLogTypeAndListPunches() throws Exception {
        // Two replies queued in order: the first answers the daily request made on start, the
        // second the week tab.
        server.enqueue(new MockResponse().setBody(log("2026-12-17 08:52:10", "2026-12-17 18:05:31")));
        server.enqueue(new MockResponse().setBody(log("2026-12-11 08:58:33")));
        final RecordListDWM activity = Robolectric.setupActivity(RecordListDWM.class);
        final ListView list = (ListView) activity.findViewById(R.id.user_list);

        // The adapter may be null until the reply arrives, so both conditions are checked.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        JSONObject sent = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("A001", sent.getString("Userid"));
        assertEquals("1234", sent.getString("Passwd"));
        assertEquals("D", sent.getString("LogType"));
        // Row 1 shows the second string of the first reply, so rows follow reply order.
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.Rtitle);
        assertEquals("2026-12-17 18:05:31", row.getText().toString());

        Button week = (Button) activity.findViewById(R.id.btn_week);
        Button day = (Button) activity.findViewById(R.id.btn_day);
        week.performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        RecordedRequest second = server.takeRequest();
        assertEquals("W", new JSONObject(second.getBody().readUtf8()).getString("LogType"));
        // The chosen tab is disabled and drawn white, while the day tab is enabled again and drawn
        // blue.
        assertFalse(week.isEnabled());
        assertTrue(day.isEnabled());
        assertEquals(activity.getResources().getColor(R.color.colorWhite), week.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.blue), day.getCurrentTextColor());

        // From here a dispatcher answers by LogType instead of the queue: M gets three rows,
        // anything else gets one.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Reading a clone leaves the recorded body intact for takeRequest below.
                boolean month = request.getBody().clone().readUtf8().contains("\"LogType\":\"M\"");
                return new MockResponse().setBody(month ? log("m1", "m2", "m3") : log("d1"));
            }
        });
        // The clicks are not waited between, so the two request bodies are checked together
        // without assuming their order.
        day.performClick();
        activity.findViewById(R.id.btn_month).performClick();
        String types = server.takeRequest().getBody().clone().readUtf8()
                + server.takeRequest().getBody().clone().readUtf8();
        assertTrue(types.contains("\"LogType\":\"D\"") && types.contains("\"LogType\":\"M\""));
        // Waits until the month reply's three rows appear.
        idleUntil(() -> list.getAdapter().getCount() == 3);

        activity.findViewById(R.id.BackToCheckin).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLogShowsMessageWhoseButtonClosesTheScreen() throws Exception {
        // Status N carries a Message instead of PunchLog rows.
        server.enqueue(new MockResponse().setBody("{\"Status\":\"N\",\"Message\":\"帳號或密碼錯誤\"}"));
        final RecordListDWM activity = Robolectric.setupActivity(RecordListDWM.class);

        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帳號或密碼錯誤", shadowOf(dialog).getMessage().toString());
        // The progress view is hidden once the refused reply has been handled.
        idleUntil(() -> activity.findViewById(R.id.logdata_progress).getVisibility() == View.GONE);
        // The dialog's positive button is expected to finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
    }
}
