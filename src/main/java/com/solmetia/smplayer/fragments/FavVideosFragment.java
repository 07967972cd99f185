/*
 * Shows the videos marked as favorites by joining two cached JSON lists read through Config: all
 * videos under SPF_VIDEO_LIST_CACHE and favorite paths under SPF_FAVORITE_VIDEO_LIST_CACHE. After
 * the activity is created, setupRV prepares the RecyclerView. Then scanMedia matches each favorite
 * path to a video, sorts the matches by title and passes them to the adapter. A REFRESH_FAV_VIDEOS
 * broadcast received while the fragment is resumed repeats the join. The favVideoList field and
 * the isDescSort flag are shared by the join, the sort and the sort menu.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solmetia.smplayer.R;
import com.solmetia.smplayer.adapters.FavVideosAdapter;
import com.solmetia.smplayer.models.VideoModel;
import com.solmetia.smplayer.tools.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavVideosFragment extends Fragment {
    private RecyclerView rvList;
    private View layout;
    Context context;
    private FavVideosAdapter videosAdapter;
    Config config;
    boolean isDescSort = false;
    /**
     * The same list object is cleared and refilled on each scan, and sortList and the menu reorder
     * it in place.
     */
    ArrayList<VideoModel> favVideoList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        config = new Config();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the all-videos layout; setupRV needs only its rvList view.
        layout = inflater.inflate(R.layout.fragment_all_videos, container,false);
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRV();
        scanMedia();
    }

    private void setupRV() {
        rvList = layout.findViewById(R.id.rvList);
        rvList.setLayoutManager( new LinearLayoutManager(context));
        rvList.setHasFixedSize(true);
        videosAdapter = new FavVideosAdapter(context);
        rvList.setAdapter(videosAdapter);
    }

    private void scanMedia() {
        Gson gson = new Gson();

        String cachedVids = config.getSPF(context, "SPF_VIDEO_LIST_CACHE");
        Log.v("mytag","cachedVids: "+cachedVids);
        // Local and fresh on each call, so when the cache reads "No Data" there are no videos to
        // match and the favorites list comes out empty.
        ArrayList<VideoModel> videoList = new ArrayList<>();
        
        if (!cachedVids.equals("No Data")){
            java.lang.reflect.Type type = new TypeToken<List<VideoModel>>(){}.getType();
            videoList = gson.fromJson(cachedVids,type);
        }
        
        String cachedFavVids = config.getSPF(context, "SPF_FAVORITE_VIDEO_LIST_CACHE");
        Log.v("mytag","cachedFavVids: "+cachedFavVids);
        // Also starts empty, so with no stored favorites the join loop does nothing.
        ArrayList<String> favPathList = new ArrayList<>();

        if (!cachedFavVids.equals("No Data")){
            java.lang.reflect.Type type = new TypeToken<List<String>>(){}.getType();
            favPathList = gson.fromJson(cachedFavVids,type);
        }

        // Cleared before refilling, so repeated refreshes don't pile up earlier results.
        favVideoList.clear();
        // Favorites are stored as video paths; match them against the cached video list
        for (int j=0;j<favPathList.size(); j++){
            String favPath = favPathList.get(j);
            Log.v("mytag","Retrived cachedFavVids: "+favPath);
            // Each favorite scans videoList from the start, and the break keeps only the first
            // video with that path. For example, favorites "/b.mp4" and "/a.mp4" against videos at
            // /a.mp4 and /b.mp4 yield both, and sortList then reorders them by title.
            for(int i=0; i<videoList.size(); i++){
                VideoModel videoModel = videoList.get(i);
                if (videoModel.getPath().equals(favPath)){
                    // A favorite path missing from videoList is dropped. A path listed twice in
                    // favPathList adds the same video twice.
                    favVideoList.add(videoList.get(i));
                    break;
                }
            }
        }

        if (favVideoList != null && favVideoList.size()>0){
            // Whenever any match is found, the final order is by title, not the order stored in
            // favPathList.
            sortList();
        }
        // When nothing matches, the list is simply shown empty, with no rescan prompt.
        videosAdapter.setData(favVideoList);
    }

    public static final String ACTION_REFRESH_MEDIA = "REFRESH_FAV_VIDEOS";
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
        // Registered only while the fragment is resumed. A broadcast sent during a pause is not
        // delivered, and onResume does not re-run the join.
        context.registerReceiver(mediaRefreshBroadcastReceiver, mediaRefreshIntentFilter);
    }
    @Override
    public void onPause() {
        context.unregisterReceiver(mediaRefreshBroadcastReceiver);
        super.onPause();
    }

    private void sortList() {
        Collections.sort(favVideoList, new Comparator<VideoModel>() {
            @Override
            public int compare(VideoModel lhs, VideoModel rhs) {
                // Descending swaps the operands. Titles "alpha" and "Clip" sort ascending as
                // "Clip", "alpha", because uppercase comes first, and descending as "alpha",
                // "Clip".
                if (isDescSort){
                    return rhs.getTitle().compareTo(lhs.getTitle());
                }
                else {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sort, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_sort:{
                // Toggling before the size check means an empty list still records the new
                // direction for the next refresh.
                isDescSort = !isDescSort;
                if (favVideoList != null && favVideoList.size()>0){
                    sortList();
                }
                videosAdapter.setData(favVideoList);
                videosAdapter.notifyDataSetChanged();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
