package app.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.font.PageDragAdapter;

import com.torrolin.postlab.R;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;

/**
 * The layers drawer of both editors: one row per child of the text/sticker layer, top child
 * first, with a thumbnail, the lock toggle and a grab handle. Dragging a row moves its view to
 * the same place in the layer's child order, which is the saved z-order.
 */
public class ControlsFragment extends Fragment {

    private FrameLayout container;
    private Button toggleButton;
    private RelativeLayout layers;
    private DragListView dragListView;

    public ControlsFragment() {
    }

    /**
     * container is the drawer's FrameLayout, toggleButton the button hidden while the drawer is
     * open, layers the text/sticker layer whose children are listed.
     */
    public void setupViews(FrameLayout container, Button toggleButton, RelativeLayout layers) {
        this.container = container;
        this.toggleButton = toggleButton;
        this.layers = layers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_controls, parent, false);
        dragListView = rootView.findViewById(R.id.layer_list);
        dragListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dragListView.setCanDragHorizontally(false);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                moveLayer(fromPosition, toPosition);
            }
        });
        buildRows();
        return rootView;
    }

    /**
     * true: the activity is sliding the drawer in, so the rows are rebuilt from the layer. false:
     * the drawer slides out and is hidden, and the toggle button comes back.
     */
    public void setVisible(boolean shown) {
        if (shown) {
            buildRows();
        } else if (container != null && container.getVisibility() == View.VISIBLE) {
            container.animate().translationX(-container.getRight()).setDuration(200)
                    .setInterpolator(new AccelerateInterpolator()).start();
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    container.setVisibility(View.GONE);
                    if (toggleButton != null)
                        toggleButton.setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    private void buildRows() {
        if (dragListView == null || layers == null || getActivity() == null)
            return;
        ArrayList<Pair<Long, View>> rows = new ArrayList<>();
        for (int i = layers.getChildCount() - 1; i >= 0; i--) {
            rows.add(new Pair<>((long) i, layers.getChildAt(i)));
        }
        dragListView.setAdapter(new PageDragAdapter(getActivity(), rows, R.layout.layer_list_item, R.id.drag_handle, false), false);
    }

    /** Rows run top child first, so row r is child (count - 1 - r). */
    private void moveLayer(int fromPosition, int toPosition) {
        if (layers == null || fromPosition == toPosition)
            return;
        int last = layers.getChildCount() - 1;
        View child = layers.getChildAt(last - fromPosition);
        layers.removeView(child);
        layers.addView(child, last - toPosition);
    }
}
