package tools.kart.applock.apppackage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import tools.kart.applock.R;
import tools.kart.applock.apppackage.model.AppItem;

/**
 * Rows of promoted apps (icon through Glide, name) over one of AppConfig's lists; a tap opens the
 * app's link.
 */
public class AppItemAdapter extends ArrayAdapter<AppItem> implements AdapterView.OnItemClickListener
{
    public AppItemAdapter(Context context, ArrayList<AppItem> items)
    {
        super(context, R.layout.item_promo, items);
    }

    /**
     * Replaces the shown (and shared) list; null leaves it empty.
     */
    public void setItems(ArrayList<AppItem> items)
    {
        clear();
        if (items != null)
        {
            addAll(items);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_promo, parent, false);
        }
        AppItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        Glide.with(getContext()).load(item.getIconLink()).into((ImageView) convertView.findViewById(R.id.iv_icon));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getItem(position).getLink())));
    }
}
