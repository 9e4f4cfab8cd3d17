/*
 * Starts LoginActivity, checks that the application object and its Config exist, then types an id
 * and password and presses login. Checks that both values are saved to SP_UserData and that
 * RecordListDWM is started next.
 */
package tw.com.Cyratra.USBeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void startCreatesAppAndLoginStoresTypedValues() {
        // setupActivity creates, starts and resumes the activity, and the application object
        // exists before it.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(THLApp.getApp());
        assertNotNull(THLApp.Config);

        ((EditText) activity.findViewById(R.id.Userid)).setText("A001");
        ((EditText) activity.findViewById(R.id.Passwd)).setText("secret");
        activity.findViewById(R.id.btn_login).performClick();

        SharedPreferences sp = activity.getSharedPreferences("SP_UserData", 0);
        assertEquals("A001", sp.getString("Userid", ""));
        assertEquals("secret", sp.getString("Passwd", ""));
        // Robolectric records the started intent instead of launching it, so the next screen is
        // checked by its component name.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordListDWM.class.getName(), next.getComponent().getClassName());
    }
}
