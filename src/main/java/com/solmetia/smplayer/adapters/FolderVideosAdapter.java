/*
 * Lists video folders, one row per VideoFolderModel showing its name and video count, and opens
 * VideoListActivity for a tapped folder. setData copies the list into rvData, which binding and
 * the click handler both read by position.
 */
package com.solmetia.smplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetia.smplayer.R;
import com.solmetia.smplayer.VideoListActivity;
import com.solmetia.smplayer.models.VideoFolderModel;

import java.util.ArrayList;
import java.util.List;

public class FolderVideosAdapter extends RecyclerView.Adapter<FolderVideosAdapter.ViewHolder> {

    private Context context;
    /**
     * Null until setData runs; getItemCount then reports 0 rows.
     */
    private List<VideoFolderModel> rvData;

    public FolderVideosAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_folder_videos, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(rvData.get(position).getFolderName());
        // The count is the size of the folder's video list, so 3 gives "3 Videos" and 1 gives "1
        // Videos".
        holder.tvDesc.setText(rvData.get(position).getVideos().size() + " Videos");
    }

    @Override
    public int getItemCount() {
        return rvData == null ? 0 : rvData.size();
    }

    public void setData(List<VideoFolderModel> data) {
        // A copy, so later changes to the caller's list do not change the rows shown.
        rvData = new ArrayList<>();
        rvData.addAll(data);
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView tvName, tvDesc;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvDesc = view.findViewById(R.id.tvDesc);

            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, VideoListActivity.class);
            // Sends the whole folder model as the "folderVid" extra. Because putExtra accepts it,
            // VideoFolderModel must be Parcelable or Serializable.
            intent.putExtra("folderVid", rvData.get(getAdapterPosition()));
            context.startActivity(intent);

        }

    }
}
