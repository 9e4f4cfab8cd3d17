/*
 * Shows the login form and, when the button is pressed, saves the typed user id and password to
 * the private SP_UserData preferences, then opens RecordListDWM. Values are stored exactly as
 * typed, empty strings included, and this screen is not finished, so it stays on the back stack.
 */
package tw.com.Cyratra.USBeacon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText Userid = findViewById(R.id.Userid);
        final EditText Passwd = findViewById(R.id.Passwd);
        Button btn_login = findViewById(R.id.btn_login);

        //伺服器在每次請求時檢查帳號密碼，這裡只存下輸入的值
        btn_login.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Both keys go into one edit, so commit writes them together, synchronously, on
                // the main thread.
                getSharedPreferences("SP_UserData", Context.MODE_PRIVATE).edit()
                        .putString("Userid", Userid.getText().toString())
                        .putString("Passwd", Passwd.getText().toString())
                        .commit();
                startActivity(new Intent(LoginActivity.this, RecordListDWM.class));
            }
        });
    }
}
