/*
 * Shows the photos currently picked in ImagePickerActivity as a RecyclerView strip, each with a
 * close button. Items come from the base class's list, set through setItems. Binding loads each
 * Uri with Glide and stores the same Uri as the close button's tag. The click listener is attached
 * once per holder and reads that tag, so a recycled holder removes the photo it currently shows
 * through activity.removePhoto.
 */
package app.font;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrolin.postlab.ImagePickerActivity;
import com.torrolin.postlab.R;

public class SelectedPhotoAdapter extends BaseRecyclerAdapter {
    ImagePickerActivity activity;

    public SelectedPhotoAdapter(ImagePickerActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindSelected((SelectedPhotoHolder) holder, position);
    }

    public void bindSelected(SelectedPhotoHolder holder, int position) {
        Uri path = (Uri) getItem(position);
        Glide.with(activity).load(path.toString()).centerCrop().error(R.drawable.no_image).into(holder.selectedPhoto);
        // The tag is rewritten on every bind; without that, a reused close button would remove the
        // photo from the holder's earlier position.
        holder.closeButton.setTag(path);
    }

    @NonNull
    @Override
    public SelectedPhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.picker_list_item_selected_thumbnail, parent, false);
        return new SelectedPhotoHolder(view);
    }

    class SelectedPhotoHolder extends RecyclerView.ViewHolder {
        ImageView selectedPhoto;
        ImageView closeButton;

        public SelectedPhotoHolder(@NonNull View itemView) {
            super(itemView);
            selectedPhoto = itemView.findViewById(R.id.selected_photo);
            closeButton = itemView.findViewById(R.id.iv_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri path = (Uri) view.getTag();
                    activity.removePhoto(path);
                }
            });
        }
    }
}
