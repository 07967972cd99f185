/*
 * Turns a list of VideoModel items into rows showing the title, a formatted duration and a
 * thumbnail loaded with Glide. A tap starts VideoActivity with the video path, the whole list and
 * the row position. A long press or the option icon opens a dialog to play, favorite, share or
 * show details. Favorites are kept in preferences through Config as a JSON array of paths, and
 * each new addition is announced by a "REFRESH_FAV_VIDEOS" broadcast. The ViewHolder is an inner
 * class, so its handlers read the adapter's context, config and current rvData.
 */
package com.solmetia.smplayer.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.smplayer.R;
import com.solmetia.smplayer.VideoActivity;
import com.solmetia.smplayer.models.VideoModel;
import com.solmetia.smplayer.tools.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AllVideosAdapter extends RecyclerView.Adapter<AllVideosAdapter.ViewHolder> {

    private Context context;
    /**
     * Used only by addToFav, to read and write the favorite list in preferences.
     */
    private Config config;

    public AllVideosAdapter(Context context) {
        this.context = context;
        config = new Config();
    }

    /**
     * Null until setData runs, and getItemCount reports 0 in that state.
     */
    private ArrayList<VideoModel> rvData;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tvTitle.setText(rvData.get(position).getTitle());

        //duration
        DateFormat simple = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // The duration string is parsed as milliseconds and formatted as a time of day in UTC, so
        // no local offset is added. For example, "3723000" becomes "01:02:03".
        simple.setTimeZone(TimeZone.getTimeZone("UTC"));
        String duration = simple.format(Long.parseLong(rvData.get(position).getDuration()));

        holder.tvDuration.setText(duration);
        // Raises the duration label above its siblings in the row so it stays visible.
        holder.tvDuration.bringToFront();

        //thumb
        Glide.with(context)
                .load("file://" + rvData.get(position).getThumb())
                .dontAnimate()
                .skipMemoryCache(false)
                .into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        return rvData == null ? 0 : rvData.size();
    }


    public void setData(List<VideoModel> rvData) {
        // A new list is built on every call, so later changes to the caller's list, such as
        // sorting it again, reach the rows only through another setData call.
        this.rvData = new ArrayList<>();
        this.rvData.addAll(rvData);
        notifyDataSetChanged();
    }

    /**
     * Clicks and long clicks on a row go to this holder itself. The option icon has its own
     * listener, which opens the same dialog as a long press.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView tvTitle, tvDuration;
        ImageView ivThumb, ivOption;

        ViewHolder(final View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivOption = itemView.findViewById(R.id.ivOption);

            ivOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptions();
                }
            });

            itemView.setOnClickListener(this);
            itemView.setLongClickable(true);
            itemView.setOnLongClickListener(this);
        }

        //interfaces
        @Override
        public void onClick(View v) {
            playVideo();
        }

        @Override
        public boolean onLongClick(View v) {
            showOptions();
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
        //util methods
        private void playVideo() {
            try {
                // runningActivity is a static handle to a running VideoActivity. Finishing it first
                // leaves only one player open. Any exception here is logged and the launch goes
                // ahead.
                if (VideoActivity.runningActivity != null) {
                    VideoActivity.runningActivity.finish();
                }
            } catch (Exception e) {
                Log.v("mytag", "VideoActivity.runningActivity.finish Error");
            }

            Intent i = new Intent(context, VideoActivity.class);
            // getAdapterPosition is read at click time, so the item used is the one at the row's
            // current position, not where it was first bound.
            i.setData(Uri.parse(rvData.get(getAdapterPosition()).getPath()));
            i.putParcelableArrayListExtra("list", rvData);
            i.putExtra("pos", getAdapterPosition());
            // With SINGLE_TOP, a VideoActivity already at the top of the task receives this intent
            // through onNewIntent instead of a second copy opening.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        }

        private void showOptions() {
            // The dialog is created first so each click handler below can capture it and dismiss
            // it before acting.
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_options, null);


            TextView tvPlay = layout.findViewById(R.id.tvPlay);
            TextView tvFav = layout.findViewById(R.id.tvFav);
            TextView tvShare = layout.findViewById(R.id.tvShare);
            TextView tvDetails = layout.findViewById(R.id.tvDetails);

            // The favorite label is set here in code, replacing whatever text the layout holds.
            tvFav.setText("Add to favorite");

            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + rvData.get(getAdapterPosition()).getPath()));
                    shareIntent.setType("video/*");
                    context.startActivity(Intent.createChooser(shareIntent, "Share via:"));
                }
            });

            tvPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    playVideo();
                }
            });

            tvFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    addToFav();
                }
            });

            tvDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showDetails();
                }
            });

            dialog.setView(layout);
            dialog.show();
        }

        private void showDetails() {
            //duration
            DateFormat simple = new SimpleDateFormat("HH:mm:ss", Locale.US);
            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
            // This uses the same UTC HH:mm:ss formatting as onBindViewHolder. The message lists
            // title, duration, folder and path, separated by blank lines.
            String duration = simple.format(Long.parseLong(rvData.get(getAdapterPosition()).getDuration()));

            //details string
            String details = "Title: " + rvData.get(getAdapterPosition()).getTitle()
                    + "\n\nDuration: " + duration
                    + "\n\nFolder: " + rvData.get(getAdapterPosition()).getFolderName()
                    + "\n\nLocation: " + rvData.get(getAdapterPosition()).getPath();

            //alert
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle("Video Details")
                    .setMessage(details)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.logo);

            builder.show();
        }

        private void addToFav() {
            String pathCurrentVid = rvData.get(getAdapterPosition()).getPath();

            Gson gson = new Gson();

            String cachedFavVids = config.getSPF(context, "SPF_FAVORITE_VIDEO_LIST_CACHE");
            Log.v("mytag", "cachedFavVids: " + cachedFavVids);

            ArrayList<String> listFavVids = new ArrayList<>();
            // "No Data" is treated as no saved favorites, which leaves listFavVids empty. Any
            // other value is parsed as a JSON array of path strings.
            if (!cachedFavVids.equals("No Data")) {
                listFavVids = gson.fromJson(cachedFavVids, new TypeToken<List<String>>() {
                }.getType());
            }

            // A path already in the list is not added twice, and in that case there is no save and
            // no broadcast, though the toast still shows. For example, with ["/a.mp4"] stored,
            // adding "/a.mp4" again leaves the JSON unchanged.
            if (!listFavVids.contains(pathCurrentVid)) {
                listFavVids.add(pathCurrentVid);
                String toSaveString = gson.toJson(listFavVids);
                Log.v("mytag", "Save cachedFavVids: " + toSaveString);
                config.setSPF(context, "SPF_FAVORITE_VIDEO_LIST_CACHE", toSaveString);

                notifyFavVideosRefresh();
            }

            Toast.makeText(context, "Added to favorites", Toast.LENGTH_SHORT).show();

        }

        private void notifyFavVideosRefresh() {
            // Sends an implicit broadcast carrying only the action string, with no extras.
            Intent intent = new Intent("REFRESH_FAV_VIDEOS");
            context.sendBroadcast(intent);
        }

        private void notifyAllVideosRefresh() {
            // Follows the same pattern, with the action "REFRESH_ALL_VIDEOS".
            Intent intent = new Intent("REFRESH_ALL_VIDEOS");
            context.sendBroadcast(intent);
        }
    }
}
