/*
 * Shows the user's punch-log records for a day, week or month. Each of the three buttons requests
 * its period and marks itself as the selected tab. The day button is clicked automatically when
 * the screen opens. ListCheckinData shows a progress view, replaces UserList with a fresh list and
 * starts a background thread. That thread POSTs the stored credentials and the log type as JSON,
 * then on the UI thread either binds the rows to the ListView or shows the server's message.
 * Results are bound only if their list is still the current UserList, so a later request wins over
 * an earlier one.
 */
package tw.com.Cyratra.USBeacon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListDWM extends AppCompatActivity implements View.OnClickListener{
    /**
     * A single static OkHttpClient is shared by every instance of this activity, so requests reuse
     * its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Set to the log type of the newest request; being static, it is shared across activity
     * instances.
     */
    private static String LogType = "";
    private Context mContext = this;
    private SharedPreferences get_sp_userdata;
    /**
     * The list owned by the newest request; each worker's UI callback compares its own list
     * against this field to decide whether its result is still wanted.
     */
    private List<RecordListData> UserList = new ArrayList<>();
    private View mProgressView;
    private Button btn_day;
    private Button btn_week;
    private Button btn_month;

    ImageView BackToCheckin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordlist_dwm);
        // The request thread reads Userid and Passwd from these preferences, using "" for any
        // missing key.
        get_sp_userdata = mContext.getSharedPreferences("SP_UserData",Context.MODE_PRIVATE);
        if(get_sp_userdata.getString("Status","").equals("Y")){

        }
        BackToCheckin = findViewById(R.id.BackToCheckin);

        btn_day = findViewById(R.id.btn_day);
        btn_week = findViewById(R.id.btn_week);
        btn_month = findViewById(R.id.btn_month);

        mProgressView = findViewById(R.id.logdata_progress);

        BackToCheckin.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 間隔0.1秒 觸發按鈕第一次按下
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // The runnable runs on the main looper only after onCreate returns, so the day
                // listener registered below is already attached when this click fires, and the
                // screen opens on day records.
                btn_day.performClick();
            }
        }, 100);

        //設定button在點下的動作
        btn_day.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Each button sends its one-letter type (D, W or M), then disables itself so the
                // active tab can't be re-requested. It gets the filled background and white text,
                // while the other two get the white background and blue text.
                ListCheckinData("D");
                btn_day.setEnabled(false);
                btn_week.setEnabled(true);
                btn_month.setEnabled(true);
                btn_day.setBackground(getResources().getDrawable(R.drawable.button_recordlist));
                btn_week.setBackground(getResources().getDrawable(R.drawable.button_recordlist_white));
                btn_month.setBackground(getResources().getDrawable(R.drawable.button_recordlist_white));

                btn_day.setTextColor(getResources().getColor(R.color.colorWhite));
                btn_week.setTextColor(getResources().getColor(R.color.blue));
                btn_month.setTextColor(getResources().getColor(R.color.blue));
            }
        });

        //設定button在點下的動作
        btn_week.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Same pattern as the day button, with W selected.
                ListCheckinData("W");
                btn_day.setEnabled(true);
                btn_week.setEnabled(false);
                btn_month.setEnabled(true);
                btn_day.setBackground(getResources().getDrawable(R.drawable.button_recordlist_white));
                btn_week.setBackground(getResources().getDrawable(R.drawable.button_recordlist));
                btn_month.setBackground(getResources().getDrawable(R.drawable.button_recordlist_white));

                btn_day.setTextColor(getResources().getColor(R.color.blue));
                btn_week.setTextColor(getResources().getColor(R.color.colorWhite));
                btn_month.setTextColor(getResources().getColor(R.color.blue));

            }
        });

        //設定button在點下的動作
        btn_month.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Same pattern as the day button, with M selected.
                ListCheckinData("M");
                btn_day.setEnabled(true);
                btn_week.setEnabled(true);
                btn_month.setEnabled(false);
                btn_day.setBackground(getResources().getDrawable(R.drawable.button_recordlist_white));
                btn_week.setBackground(getResources().getDrawable(R.drawable.button_recordlist_white));
                btn_month.setBackground(getResources().getDrawable(R.drawable.button_recordlist));
                btn_day.setTextColor(getResources().getColor(R.color.blue));
                btn_week.setTextColor(getResources().getColor(R.color.blue));
                btn_month.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        });
    }


    /**
     * On API 13 and above, visibility changes at once and alpha then animates over the system's
     * short animation time; on older versions only visibility is toggled.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void ListCheckinData(String logType){
        showProgress(true);
        // A fresh list per request lets a slower, older thread be recognised as stale: its list no
        // longer matches UserList.
        UserList = new ArrayList<>();
        LogType = logType;
        // The worker receives the type and list as arguments rather than reading the fields, so a
        // later click can't change what an in-flight request fills.
        new Thread(runnable_getlog(logType, UserList)).start();
    }

    //每次查詢帶著自己的 LogType 與清單，較晚按下的查詢取代較早的
    private Runnable runnable_getlog(final String logType, final List<RecordListData> list) { return new Runnable() {
        public void run() {
            String URL = "" + getString(R.string.getlog_url);
            try {
                // Brief pause before the request; if interrupted, the stack trace is printed and
                // the request still goes ahead.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                JSONObject param = new JSONObject();
                param.put("Userid", get_sp_userdata.getString("Userid",""));
                param.put("Passwd", get_sp_userdata.getString("Passwd",""));
                param.put("LogType", logType);
                String jsonparam = param.toString();

                RequestBody body = RequestBody.create(JSON, jsonparam);
                Request request = new Request.Builder()
                        .url(URL)
                        .post(body)
                        .build();
                try {
                    // execute() blocks until the reply arrives, which is only allowed here because
                    // this runs off the main thread; Android rejects network calls on the UI
                    // thread.
                    Response response = client.newCall(request).execute();
                    // A non-2xx reply is closed and turned into an IOException, which the outer
                    // catch swallows, so the user sees no rows and no message.
                    if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }
                    String result = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.getString("Status").equals("Y")){
                            // PunchLog holds a JSON array encoded as a string, so it is read as a
                            // string and parsed a second time. If it holds two entries, two
                            // records are added, each using its entry for both dates, with upload
                            // flag "1" and the cloud icon.
                            JSONArray jsonarray = new JSONArray(jsonObject.getString("PunchLog"));
                            for(int i=0;i<jsonarray.length();i++){
                                String check_date = jsonarray.getString(i);
                                String app_date = jsonarray.getString(i);
                                String isUpload = "1";
                                int color = Color.parseColor("#33b8bf");
                                Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(mContext,R.drawable.baseline_cloud_done_black_36));
                                DrawableCompat.setTint(drawable, color);
                                RecordListData user = new RecordListData(isUpload,check_date,app_date,R.drawable.baseline_cloud_done_black_36);
                                list.add(user);
                            }
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    // Drops stale results. For example, the user taps W and then
                                    // M; if W's reply arrives last, its list is no longer UserList
                                    // and the M rows stay on screen.
                                    if (list != UserList) return;
                                    UserAdapter adapter = new UserAdapter(RecordListDWM.this,R.layout.user_item,list);
                                    ListView listView = findViewById(R.id.user_list);
                                    // A new adapter is set on each accepted result, replacing any
                                    // rows from the previous period.
                                    listView.setAdapter(adapter);
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                        }
                                    });
                                }
                            });
                        }
                        else{
                            // Any Status other than "Y" makes the server's Message the dialog
                            // text; a missing Message key throws JSONException and nothing is
                            // shown.
                            final String message = jsonObject.getString("Message");
                            runOnUiThread(new Runnable(){
                                @Override
                                public void run() {
                                    tools.AlterDialogFunc(mContext,"訊息",message,"ShowMsg_RecordList");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // 解析失敗時不顯示任何訊息
                    }
                } catch (IOException e) {
                    // 網路錯誤時不顯示任何訊息
                }
                Thread.sleep(0);
            } catch (InterruptedException e) {
            } catch (JSONException e) {
            }

            // Runs after success, a server refusal, a network error or a parse error alike, so the
            // progress view is hidden; view changes must happen on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                }
            });
        }
    }; }

    @Override
    public void onClick(View v){
    }
}
