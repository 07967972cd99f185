/*
 * Shows the favorite videos as a RecyclerView list and handles the actions on each row. setData
 * copies the given list into rvData, and every bind, click and dialog handler then reads rvData by
 * the holder's adapter position. A row tap, or Play in the options dialog, hands rvData and the
 * row's position to the SMP application object and to a VideoActivity intent. A long press or the
 * option icon opens a dialog with play, share, details and remove. Removing a video drops its path
 * from a JSON list stored under SPF_FAVORITE_VIDEO_LIST_CACHE through Config, then deletes the row
 * from rvData.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.smplayer.R;
import com.solmetia.smplayer.SMP;
import com.solmetia.smplayer.VideoActivity;
import com.solmetia.smplayer.models.VideoModel;
import com.solmetia.smplayer.tools.Config;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FavVideosAdapter extends RecyclerView.Adapter<FavVideosAdapter.ViewHolder> {

    private Context context;
    /**
     * Null until setData runs, and getItemCount reports 0 in that state. Handlers index it by
     * adapter position, so it must stay in step with what the RecyclerView shows.
     */
    private ArrayList<VideoModel> rvData;
    /**
     * Used only by removeFromFav, to read and write the stored favorites JSON.
     */
    private Config config;

    public FavVideosAdapter(Context context) {
        this.context = context;
        config = new Config();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_list_fav, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTitle.setText(rvData.get(position).getTitle());

        //duration
        // The duration string must be a decimal count of milliseconds, or Long.parseLong throws.
        // With UTC, 3725000 gives "01:02:05". HH wraps after 24 hours, so 90000000 shows as
        // "01:00:00".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String hms = formatter.format(Long.parseLong(rvData.get(position).getDuration()));

        holder.tvDuration.setText(hms);
        // Raises the duration label to the top of its parent's drawing order, so it draws over any
        // sibling it overlaps.
        holder.tvDuration.bringToFront();


        Glide.with(context).load("file://" + rvData.get(position).getThumb())
                .dontAnimate()
                .skipMemoryCache(false)
                .into(holder.ivThumb);


    }

    @Override
    public int getItemCount() {
        return rvData == null ? 0 : rvData.size();
    }

    public void setData(List<VideoModel> data) {
        // A fresh list, so later changes to the caller's list do not reach the adapter, and rows
        // removed here do not change the caller's list.
        rvData = new ArrayList<>();
        rvData.addAll(data);
        // Rebinds every row, since the whole list may differ from the last one.
        notifyDataSetChanged();

    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView ivThumb, ivOption, ivFav;
        TextView tvTitle, tvDuration;


        ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDuration = view.findViewById(R.id.tvDuration);
            ivThumb = view.findViewById(R.id.ivThumb);
            ivFav = view.findViewById(R.id.ivFav);
            ivOption = view.findViewById(R.id.ivOption);

            ivFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeFromFav();
                }
            });

            ivOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptions();
                }
            });

            // Taps on ivFav and ivOption go to their own listeners; a tap anywhere else on the row
            // plays the video.
            view.setOnClickListener(this);

            view.setLongClickable(true);

            view.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View v) {
            playVideo();
        }

        @Override
        public boolean onLongClick(View v) {
            showOptions();
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }

        /**
         * Closes any VideoActivity held in VideoActivity.runningActivity before starting a new one.
         * A failure there is only logged, so playback still starts.
         */
        private void playVideo() {
            try {
                if (VideoActivity.runningActivity != null) {
                    VideoActivity.runningActivity.finish();
                }

            } catch (Exception e) {
                Log.v("mytag", "VideoActivity.runningActivity.finish Error");
            }

            ((SMP) context.getApplicationContext()).setPlayList(rvData);
            ((SMP) context.getApplicationContext()).setPlayPosition(getAdapterPosition());

            Intent intent = new Intent(context, VideoActivity.class);
            intent.setData(Uri.parse(rvData.get(getAdapterPosition()).getPath()));
            intent.putParcelableArrayListExtra("list", rvData);
            intent.putExtra("pos", getAdapterPosition());
            // NEW_TASK lets startActivity work when context is not an Activity. SINGLE_TOP reuses
            // a VideoActivity already on top of the task instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }

        private void showOptions() {

            // Created before the listeners so that each one can capture and dismiss this same
            // dialog.
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the dialog takes the view later through setView.
            final View dialogView = inflater.inflate(R.layout.dialog_options, null);

            //init view
            TextView tvPlay = dialogView.findViewById(R.id.tvPlay);
            TextView tvAddFav = dialogView.findViewById(R.id.tvFav);
            TextView tvShare = dialogView.findViewById(R.id.tvShare);
            TextView tvDetails = dialogView.findViewById(R.id.tvDetails);

            // The options layout is relabelled because in this list the favorite action only
            // removes.
            tvAddFav.setText("Remove from favorite");

            tvShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + rvData.get(getAdapterPosition()).getPath()));
                    intent.setType("video/*");

                    context.startActivity(Intent.createChooser(intent, "Share via:"));

                }
            });

            tvPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    playVideo();

                }
            });

            tvAddFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    removeFromFav();


                }
            });


            tvDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // The options dialog is dismissed first, so the details dialog is the only one
                    // left on screen.
                    showDetails();


                }
            });

            dialog.setView(dialogView);

            dialog.show();
        }

        private void showDetails() {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Uses the same conversion as the row's duration label, so the same millisecond format
            // and 24-hour wrap apply.
            String hms = formatter.format(Long.parseLong(rvData.get(getAdapterPosition()).getDuration()));

            // Builds one message with blank lines between Title, Duration, Folder and Location,
            // all read from the holder's current position.
            String message = "Title: " + rvData.get(getAdapterPosition()).getTitle()
                    + "\n\nDuration: " + hms
                    + "\n\nFolder: " + rvData.get(getAdapterPosition()).getFolderName()
                    + "\n\nLocation: " + rvData.get(getAdapterPosition()).getPath();

            new AlertDialog.Builder(context)
                    .setTitle("Video Details")
                    .setMessage(message)
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.drawable.logo)
                    .show();
        }

        private void removeFromFav() {
            // Returns early when the holder has no position, for example while its row is being
            // removed, because rvData.get(-1) would throw.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            String selectedVid = rvData.get(getAdapterPosition()).getPath();

            Gson gson = new Gson();
            // The code treats the returned string "No Data" as meaning nothing is stored yet, and
            // then starts from an empty list.
            String cachedFavVids = config.getSPF(context, "SPF_FAVORITE_VIDEO_LIST_CACHE");

            Log.v("mytag", "cachedFavVids: " + cachedFavVids);

            List<String> favVids = new ArrayList<>();
            if (!cachedFavVids.equals("No Data")) {
                //initialize vids with previous data
                Type type = new TypeToken<List<String>>() {
                }.getType();
                // Replaces the empty list with the stored JSON array of video paths.
                favVids = gson.fromJson(cachedFavVids, type);
            }

            // When the path is not in the stored list, nothing is saved and no row is removed, but
            // the toast below still shows.
            if (favVids.contains(selectedVid)) {
                //remove video from fav list
                favVids.remove(selectedVid);

                // The shortened list is written back whole under the same key, so the next read
                // sees the removal.
                String data = gson.toJson(favVids);
                Log.v("mytag", "Save cachedFavVids: " + data);
                config.setSPF(context, "SPF_FAVORITE_VIDEO_LIST_CACHE", data);

                // The row is removed only after the store is updated. notifyDataSetChanged then
                // redraws all rows, and later positions shift down by one.
                rvData.remove(getAdapterPosition());
                notifyDataSetChanged();
            }

            Toast.makeText(context, "Removed To Favorites", Toast.LENGTH_SHORT).show();

        }

        private void notifyFavVideosRefresh() {
            // Sends an intent with only an action, so it reaches whichever receivers listen for
            // REFRESH_FAV_VIDEOS.
            Intent intent = new Intent("REFRESH_FAV_VIDEOS");
            context.sendBroadcast(intent);
        }

        private void notifyAllVideosRefresh() {
            // Same as above, but for receivers listening for REFRESH_ALL_VIDEOS.
            Intent intent = new Intent("REFRESH_ALL_VIDEOS");
            context.sendBroadcast(intent);
        }
    }
}
