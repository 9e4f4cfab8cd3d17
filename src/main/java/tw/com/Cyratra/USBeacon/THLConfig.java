package tw.com.Cyratra.USBeacon;

import android.content.Context;

public class THLConfig {
    public THLConfig(Context context){
    }

    //No file reads a setting yet, so there is nothing to load or save.
    public void loadSettings(){
    }

    public void saveSettings(){
    }
}
