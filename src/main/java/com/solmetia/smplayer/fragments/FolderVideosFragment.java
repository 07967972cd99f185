/*
 * Shows cached video folders in a two-column staggered grid. After the activity is created,
 * setupRV installs the grid and adapter. Then scanMedia parses the JSON folder list stored under
 * SPF_FOLDER_VIDEO_LIST_CACHE and passes it to the adapter in stored order, with no sorting. If
 * there is nothing to show, a Snackbar offers to start MediaRetrieverService. A
 * REFRESH_FOLDER_VIDEOS broadcast received while the fragment is resumed runs scanMedia again.
 */
package com.solmetia.smplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.smplayer.R;
import com.solmetia.smplayer.adapters.FolderVideosAdapter;
import com.solmetia.smplayer.models.VideoFolderModel;
import com.solmetia.smplayer.services.MediaRetrieverService;
import com.solmetia.smplayer.tools.Config;

import java.util.ArrayList;
import java.util.List;

public class FolderVideosFragment extends Fragment{
    private RecyclerView rvList;
    private View layout;
    Context context;
    private FolderVideosAdapter videosAdapter;
    Config config;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other two lists, this one never calls setHasOptionsMenu, so it adds no sort
        // menu.
        context = getContext();
        config = new Config();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_all_videos, container,false);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupRV must come first, because scanMedia uses the adapter and anchors its Snackbar on
        // rvList.
        setupRV();
        scanMedia();
    }

    private void setupRV() {
        rvList = layout.findViewById(R.id.rvList);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Lets the layout manager move items between the two columns to close gaps left when item
        // heights differ.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        rvList.setLayoutManager(staggeredGridLayoutManager);
        rvList.setHasFixedSize(true);
        videosAdapter = new FolderVideosAdapter(context);
        rvList.setAdapter(videosAdapter);
    }

    private void scanMedia() {
        Gson gson = new Gson();
        String cachedFolderVids = config.getSPF(context, "SPF_FOLDER_VIDEO_LIST_CACHE");
        Log.v("mytag","cachedFolderVids: "+cachedFolderVids);
        // Starts empty on each call, so a "No Data" cache gives the adapter an empty list and
        // shows the Snackbar.
        ArrayList<VideoFolderModel> folderList = new ArrayList<>();
        if (!cachedFolderVids.equals("No Data")){
            java.lang.reflect.Type type = new TypeToken<List<VideoFolderModel>>(){}.getType();
            folderList = gson.fromJson(cachedFolderVids,type);
        }

        videosAdapter.setData(folderList);
        if (folderList.size()<1){
            Snackbar snackBar = Snackbar.make(rvList ,"No Videos Found", Snackbar.LENGTH_INDEFINITE);
            // The action dismisses the Snackbar and starts MediaRetrieverService; the grid is
            // reloaded only when scanMedia runs again, as on a refresh broadcast.
            snackBar.setAction("Scan Again", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackBar.dismiss();
                    context.startService(new Intent(context, MediaRetrieverService.class));
                }
            });
            snackBar.show();
        }
    }

    public static final String ACTION_REFRESH_MEDIA = "REFRESH_FOLDER_VIDEOS";
    private static IntentFilter mediaRefreshIntentFilter = new IntentFilter(ACTION_REFRESH_MEDIA);
    private BroadcastReceiver mediaRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            Log.v("mytag", "MediaRefreshBroadcastReceiver");
            scanMedia();
        }
    };
    @Override
    public void onResume() {
        super.onResume();
        // Listens only between onResume and onPause. Broadcasts sent during a pause are missed,
        // and resuming does not reload the grid.
        context.registerReceiver(mediaRefreshBroadcastReceiver, mediaRefreshIntentFilter);
    }
    @Override
    public void onPause() {
        context.unregisterReceiver(mediaRefreshBroadcastReceiver);
        super.onPause();
    }
}
