/*
 * Lists photo folders from a map whose keys are folder names and whose values are lists of photos,
 * one grid cell per key. The constructor copies the key set into a list once, and that list fixes
 * which folder each position maps to. Its order follows the HashMap's iteration order, not
 * insertion or name order, and keys added to the map later are not in the list. Each cell shows
 * the folder name and the size of its photo list, both in the typeface from FontUtils.
 */
package app.font;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.FontUtils;

import com.torrolin.postlab.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

    private Activity activity;
    List keys = null;
    HashMap folderMap;

    public FolderAdapter(Activity activity,HashMap folders) {
        this.activity = activity;
        folderMap = folders;
        keys = new ArrayList( folderMap.keySet() );
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the whole photo list for the folder at that position, found through the key
        // list.
        return folderMap.get(keys.get(i));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.folder_grid_item, parent, false);
            holder = new FolderHolder();
            holder.folderImage = convertView.findViewById(R.id.grid_image);
            holder.nameView = convertView.findViewById(R.id.grid_text);
            holder.countView = convertView.findViewById(R.id.grid_text_count);
            convertView.setTag(holder);
        } else {
            holder = (FolderHolder)convertView.getTag();
        }

        String key = (String) keys.get(position);
        holder.nameView.setText(key);
        List photos = (List)folderMap.get(key);
        holder.countView.setText(String.valueOf(photos.size()));

        holder.nameView.setTypeface(FontUtils.getTypeface(activity));
        holder.countView.setTypeface(FontUtils.getTypeface(activity));
        return convertView;
    }
    public class FolderHolder {
        ImageView folderImage;
        TextView nameView, countView;
    }
}
