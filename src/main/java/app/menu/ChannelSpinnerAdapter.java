package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.api.extra.ChannelsInfoModel;
import com.zalbetro.bankotp.application.App;

import java.util.List;

public class ChannelSpinnerAdapter extends ArrayAdapter<ChannelsInfoModel> {
    private List<ChannelsInfoModel> channels;
    private LayoutInflater inflater = App.getLayoutInflater();
    private ViewHolder holder = null;

    static class ViewHolder {
        TextView titleView;
    }

    private int resourceId;


    public ChannelSpinnerAdapter(Context context, int resource, int textViewResId,
                                 List<ChannelsInfoModel> objects) {
        super(context, resource, textViewResId, objects);
        this.channels = objects;
        this.resourceId = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return buildView(position, convertView, parent);
    }

    public View buildView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(resourceId, parent, false);
            holder.titleView = v.findViewById(R.id.spinner_item_title);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.titleView.setText(channels.get(position).getChannelName());

        return v;
    }

}
