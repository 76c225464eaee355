/*
 * Adds a fixed gap after every item of a RecyclerView except the last: to the right in a
 * horizontal list, and below the item in a vertical one.
 */
package app.font;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spacing;
	private int orientation;
	private int lastIndex =-1;

	public SpacingItemDecoration(int spacing,int orientation) {

		if(orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
			new RuntimeException("mode have to  TYPE_VERTICAL or TYPE_VERTICAL");
			return;
		}

		this.spacing = spacing;
		this.orientation = orientation;

	}

	@Override
	public void getItemOffsets(Rect outRect, View view,
							   RecyclerView parent, RecyclerView.State state) {

		// The last index is read from the adapter on each call, so with 5 items positions 0 to 3
		// get the gap and position 4 gets none.
		int pos =  parent.getChildAdapterPosition(view);
		int lastIndex =  parent.getAdapter().getItemCount()-1;

		// no spacing after the last item
		if(pos != lastIndex)
		if(orientation == RecyclerView.HORIZONTAL)
		outRect.right = spacing;
		else outRect.bottom = spacing;
	}
}
