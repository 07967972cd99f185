/*
 * Shows the cached video list in a vertical RecyclerView and lets the user switch it between
 * ascending and descending title order. After the activity is created, setupRV builds the list and
 * adapter. Then scanMedia reads the JSON list stored under SPF_VIDEO_LIST_CACHE through Config,
 * sorts it and hands it to the adapter. The same scanMedia runs again when a REFRESH_ALL_VIDEOS
 * broadcast arrives while the fragment is resumed. The videoList field and the isDescSort flag are
 * shared by the load, sort and menu paths.
 */
package com.solmetia.smplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.smplayer.R;
import com.solmetia.smplayer.adapters.AllVideosAdapter;
import com.solmetia.smplayer.models.VideoModel;
import com.solmetia.smplayer.services.MediaRetrieverService;
import com.solmetia.smplayer.tools.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AllVideosFragment extends Fragment{
    private RecyclerView rvList;
    private View layout;
    private AllVideosAdapter videosAdapter;
    /**
     * Holds the list given to the adapter; sortList and the sort menu reorder this object in place
     * and pass it back to the adapter.
     */
    ArrayList<VideoModel> videoList = new ArrayList<>();
    Context context;
    Config config;
    /**
     * The comparator reads this flag on every comparison, so flipping it and calling sortList
     * reverses the order. It is never reset, so later scans keep the chosen direction.
     */
    boolean isDescSort = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before any view exists, for the adapter, the receiver registration and the
        // Snackbar action.
        context = getContext();
        config = new Config();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_all_videos, container,false);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupRV must run first, because scanMedia calls videosAdapter and anchors its Snackbar
        // on rvList, and both stay null until setupRV sets them.
        setupRV();
        scanMedia();
    }

    private void setupRV() {
        rvList = layout.findViewById(R.id.rvList); 
        rvList.setLayoutManager( new LinearLayoutManager(context));
        rvList.setHasFixedSize(true);
        videosAdapter = new AllVideosAdapter(context);
        rvList.setAdapter(videosAdapter);
    }

    private void scanMedia() {
        Gson gson = new Gson();
        String cachedVids = config.getSPF(context, "SPF_VIDEO_LIST_CACHE");
        Log.v("mytag","cachedVids: "+cachedVids);
        // "No Data" is treated as having no cached list. videoList then keeps what it already
        // held, which is empty on the first load.
        if (!cachedVids.equals("No Data")){
            java.lang.reflect.Type type = new TypeToken<List<VideoModel>>(){}.getType();
            videoList = gson.fromJson(cachedVids,type);
        }

        if (videoList != null && videoList.size()>0){
            // Sorts videoList in place, so the list given to the adapter is already in isDescSort
            // order.
            sortList();
        }
        videosAdapter.setData(videoList);
        // With nothing to show, an indefinite Snackbar offers "Scan Again", which dismisses itself
        // and starts MediaRetrieverService; the list itself is reloaded only when scanMedia runs
        // again.
        if (videoList.size()<1){
            Snackbar snackBar = Snackbar.make(rvList ,"No Videos Found", Snackbar.LENGTH_INDEFINITE);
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

    public static final String ACTION_REFRESH_MEDIA = "REFRESH_ALL_VIDEOS";
    /**
     * Static, so one filter is shared by every instance; its action string differs from the
     * favorites and folder actions, so each of those refresh broadcasts reaches only its own
     * fragment's receiver.
     */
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
        // The receiver listens only between onResume and onPause. Broadcasts sent while paused are
        // missed, and resuming does not rescan.
        context.registerReceiver(mediaRefreshBroadcastReceiver, mediaRefreshIntentFilter);
    }
    @Override
    public void onPause() {
        context.unregisterReceiver(mediaRefreshBroadcastReceiver);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sort, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_sort:{
                // The flag flips even when the list is empty, so the next non-empty scan sorts in
                // the new direction.
                isDescSort = !isDescSort;
                if (videoList != null && videoList.size()>0){
                    sortList();
                }
                videosAdapter.setData(videoList);
                videosAdapter.notifyDataSetChanged();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    
    private void sortList() {
        // String.compareTo is case-sensitive and compares UTF-16 code units, so uppercase sorts
        // before lowercase. For example, titles "b", "Z", "a" sort ascending as "Z", "a", "b" and
        // descending as "b", "a", "Z".
        Collections.sort(videoList, new Comparator<VideoModel>() {
            @Override
            public int compare(VideoModel lhs, VideoModel rhs) {
                if (isDescSort){
                    return rhs.getTitle().compareTo(lhs.getTitle());
                }
                else {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            }
        });
    }
}
