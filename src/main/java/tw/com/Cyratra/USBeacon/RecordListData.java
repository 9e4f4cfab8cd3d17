package tw.com.Cyratra.USBeacon;

public class RecordListData {
    private String getIsUpload;
    private String getCHECK_DATE;
    private String getAPPDATE;
    private int imgId;

    public RecordListData(String getIsUpload,String getCHECK_DATE,String getAPPDATE,int imgId){
        this.getIsUpload = getIsUpload;
        this.getCHECK_DATE = getCHECK_DATE;
        this.getAPPDATE = getAPPDATE;
        this.imgId = imgId;
    }

    public int getImgId(){
        return imgId;
    }

    public String getIsUpload(){
        return getIsUpload;
    }

    public String getAPPDATE(){
        return getAPPDATE;
    }

    public String getCHECK_DATE(){
        return getCHECK_DATE;
    }
}
