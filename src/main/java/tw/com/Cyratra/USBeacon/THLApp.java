/*
 * Application subclass that, when the process starts, stores itself in the static App and creates
 * a THLConfig and loads its settings; onTerminate saves those settings.
 */
package tw.com.Cyratra.USBeacon;

import android.app.Application;

public class THLApp extends Application{
    public static THLApp App;
    public static THLConfig Config;

    public static THLApp getApp(){
        return App;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        App = this;
        Config = new THLConfig(this);
        Config.loadSettings();
    }

    @Override
    public void onTerminate(){
        Config.saveSettings();
        super.onTerminate();
    }
}
