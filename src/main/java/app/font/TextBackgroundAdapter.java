/*
 * Lists text background images named by drawable resource and tracks one selected position. Each
 * bind looks up the drawable by name and loads it through Glide. Clicks move the mark by redrawing
 * only the old and new rows, while setSelectedIndex sets it from outside and redraws every row.
 */
package app.font;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrolin.postlab.R;

public class TextBackgroundAdapter extends RecyclerView.Adapter {

	Context context;
	String[] names;
	int selectedIndex = 500;

	public TextBackgroundAdapter(Context ctx, String[] names) {
		context = ctx;
		this.names = names;
	}

	public static class TextBackgroundViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		LinearLayout container;
		ImageView selectedMark;

		public TextBackgroundViewHolder(View v) {
			super(v);
			image = v.findViewById(R.id.item_image);
			selectedMark = v.findViewById(R.id.view_image);
			container = v.findViewById(R.id.lay);
		}
	}

	public void bindItem(final TextBackgroundViewHolder vh, final int position) {

		// getIdentifier returns 0 when no drawable has this name, so every entry must match a
		// drawable in the app package.
		int id = context.getResources().getIdentifier(names[position], "drawable", context.getPackageName());

		Glide.with(context)
				.load(id).thumbnail(0.1f).dontAnimate().centerCrop().placeholder(R.drawable.no_image).error(R.drawable.no_image).into(vh.image);

		if (selectedIndex == position)
			vh.selectedMark.setVisibility(View.VISIBLE);
		else vh.selectedMark.setVisibility(View.INVISIBLE);

		vh.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The old position is notified before reassigning, so it rebinds unmarked; the
				// clicked position is then stored and rebinds marked. While 500 or -1 is stored,
				// no row is marked.
				notifyItemChanged(selectedIndex);
				notifyItemChanged(selectedIndex = position);

			}
		});
	}

	@Override
	public TextBackgroundViewHolder onCreateViewHolder(ViewGroup parent,
													   int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adaptertextbg, parent, false);
		TextBackgroundViewHolder h = new TextBackgroundViewHolder(v);

		parent.setFocusable(false);
		parent.setFocusableInTouchMode(false);

		return h;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		bindItem((TextBackgroundViewHolder) vh, position);
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return names.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
