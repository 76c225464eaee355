/*
 * Shows a grid of font samples: each cell draws the word "text" in a typeface loaded from an asset
 * path in the names array. One cell is highlighted as selected. selectedIndex starts at 0 and
 * changes through setSelectedIndex or selectByName, and both call notifyDataSetChanged so the grid
 * redraws the highlight. getView inflates a new cell and holder on each call.
 */
package app.font;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrolin.postlab.R;

public class TextGridAdapter extends BaseAdapter {

    private Context context;
    private final String[] names;

    public TextGridAdapter(Context context,String[] fontNames) {
        this.context = context;
        this.names = fontNames;
    }

    int selectedIndex=0;
    public void setSelectedIndex(int index){
        selectedIndex=index;
        notifyDataSetChanged();
    }

    /**
     * "default" and the empty string both select the first entry. Any other name selects its first
     * exact match in names, and a name with no match keeps the previous selection. For example,
     * with names {"a.ttf","b.ttf"}, selectByName("b.ttf") sets the index to 1.
     */
    public void selectByName(String name){
        if(name.equals("default") || name.equals(""))
            selectedIndex = 0;
        else{
            for(int i=0 ;i<names.length ; ++i){
                if(name.equals(names[i])){
                    selectedIndex = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.libtext_grid_assets_main, null);
        TextGridHolder holder = new TextGridHolder(gridView);
        gridView.setTag(holder);

        holder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), names[position]));
        holder.textView.setText("text");

        // The background is reset to transparent first, so only the cell at selectedIndex gets the
        // #525151 highlight; a negative index highlights nothing.
        holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        if(selectedIndex>=0 && position==selectedIndex){
            holder.itemLayout.setBackgroundColor(Color.parseColor("#525151"));
        }

        return gridView;
    }

    public class TextGridHolder{
        TextView textView;
        RelativeLayout itemLayout;

        public TextGridHolder(View view){
            itemLayout =  view.findViewById(R.id.layItem);
            textView = view.findViewById(R.id.grid_text);
        }
    }
}
