/*
 * Adapter that turns each RecordListData into a row of the given layout. The image shows the
 * record's drawable id, UserName shows its upload flag and Rtitle shows its app date.
 */
package tw.com.Cyratra.USBeacon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class UserAdapter extends ArrayAdapter<RecordListData> {
    private int resourceId;
    public UserAdapter(Context context, int textViewResourceId, List<RecordListData> objects){
        super(context,textViewResourceId,objects);
        resourceId=textViewResourceId;
    }
    public View getView(int position, View convertView, ViewGroup parent){
        RecordListData user = getItem(position);

        // Each call inflates a fresh row. Passing parent with false applies the parent's layout
        // params without attaching the view, since the ListView adds the view itself.
        View view = LayoutInflater.from(getContext() ).inflate(resourceId,parent,false);

        ImageView InOutImage = view.findViewById(R.id.checkin_img);
        TextView UserName = view.findViewById(R.id.UserName);
        TextView Rtitle = view.findViewById(R.id.Rtitle);

        InOutImage.setImageResource(user.getImgId());
        UserName.setText(user.getIsUpload());
        Rtitle.setText(user.getAPPDATE());

        return view;
    }
}
