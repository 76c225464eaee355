/*
 * Shows template thumbnails from a list of TemplateItem objects and marks one position as
 * selected. Each thumbnail is loaded through Glide, either from a bundled drawable or from a file.
 * The selection changes only through setSelectedIndex, which redraws every row.
 */
package app.font;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.component.TemplateItem;

import com.bumptech.glide.Glide;
import com.torrolin.postlab.R;

import java.io.File;
import java.util.List;

public class TemplateListAdapter extends RecyclerView.Adapter {

	public Context context;
	private List items;
	/**
	 * Starts at 500, so no row below that position shows the mark until setSelectedIndex is
	 * called.
	 */
	int selectedIndex = 500;


	public TemplateListAdapter(Context ctx , List items) {
		context = ctx;
		this.items = items;
	}

	public static class TemplateViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		ImageView selectedMark;

		public TemplateViewHolder(View v) {
			super(v);
			image = v.findViewById(R.id.imageView1);
			selectedMark = v.findViewById(R.id.view_image);

		}
	}

	public void bindItem(final TemplateViewHolder vh, final int position) {
		
		// names starting with "t" are bundled drawables, anything else is a file path
		String firstLetter=String.valueOf(((TemplateItem)items.get(position)).getThumbUri().charAt(0));
		if(firstLetter.equals("t")){
			int id=context.getResources().getIdentifier(((TemplateItem)items.get(position)).getThumbUri(), "drawable", context.getPackageName());
			 Glide.with(context).load(id).error(R.drawable.no_image).into(vh.image);
		}else{
			File file=new File(((TemplateItem)items.get(position)).getThumbUri());
			Glide.with(context).load(file).error(R.drawable.no_image).into(vh.image);
		}
		if(selectedIndex == position)
		vh.selectedMark.setVisibility(View.VISIBLE);
		else vh.selectedMark.setVisibility(View.INVISIBLE);
		
	}

	@Override
	public TemplateViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.template_list_item, parent, false);
		TemplateViewHolder h = new TemplateViewHolder(v);
		parent.setFocusable(false);
		parent.setFocusableInTouchMode(false);

		return h;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		bindItem((TemplateViewHolder)vh, position);
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * Any index works, including -1 for no selection. Every row rebinds, because the previously
	 * marked position is not kept.
	 */
	public void setSelectedIndex(int index){
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
