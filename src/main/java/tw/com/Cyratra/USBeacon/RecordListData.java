/*
 * Immutable row for one punch-log record, holding an upload flag, check and app date strings and a
 * drawable resource id, which UserAdapter reads to fill one list row.
 */
package tw.com.Cyratra.USBeacon;

public class RecordListData {
    private String isUpload;
    private String checkDate;
    private String appDate;
    private int imgId;

    public RecordListData(String isUpload,String checkDate,String appDate,int imgId){
        this.isUpload = isUpload;
        this.checkDate = checkDate;
        this.appDate = appDate;
        this.imgId = imgId;
    }

    public int getImgId(){
        return imgId;
    }

    public String getIsUpload(){
        return isUpload;
    }

    public String getAPPDATE(){
        return appDate;
    }

    public String getCHECK_DATE(){
        return checkDate;
    }
}
