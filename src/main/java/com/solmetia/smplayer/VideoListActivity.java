/*
 * Lists the videos of one folder, which arrive in the parcelable "folderVid" extra, sorted by
 * title and shown through AllVideosAdapter. The sort menu action flips isDescSort, sorts the same
 * list again in place and passes it to the adapter again.
 */
package com.solmetia.smplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetia.smplayer.adapters.AllVideosAdapter;
import com.solmetia.smplayer.models.VideoFolderModel;
import com.solmetia.smplayer.models.VideoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoListActivity extends AppCompatActivity {

    Context context;

    TextView tvFolderName;

    ArrayList<VideoModel> videoList = new ArrayList<>();
    /**
     * False on first display, so the list starts in ascending title order. Each tap on the sort
     * action toggles it.
     */
    boolean isDescSort = false;

    private RecyclerView rvList;
    private AllVideosAdapter videosAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        Intent intent = getIntent();
        // The folder model supplies both the header name and the video list, and its list replaces
        // the initial empty ArrayList.
        VideoFolderModel folderVid = intent.getParcelableExtra("folderVid");

        tvFolderName = findViewById(R.id.tvFolderName);
        tvFolderName.setText(folderVid.getFolderName());

        //feed
        videoList = folderVid.getVideos();

        // Sorting is skipped for a null or empty list. Collections.sort reorders videoList in
        // place.
        if (videoList != null && videoList.size() > 0) {
            sortList();
        }
        setupRV(videoList);

    }

    private void setupRV(ArrayList<VideoModel> list) {

        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        // With a fixed size, changes to the adapter's items do not make the RecyclerView remeasure
        // itself.
        rvList.setHasFixedSize(true);
        videosAdapter = new AllVideosAdapter(context);
        rvList.setAdapter(videosAdapter);
        videosAdapter.setData(list);
    }

    private void sortList() {
        Collections.sort(videoList, new Comparator<VideoModel>() {
            @Override
            public int compare(VideoModel o1, VideoModel o2) {
                // The flag is read on every comparison, so flipping it and re-sorting reverses the
                // order. With isDescSort false, o1 is compared with o2, so titles start in
                // String order ("a" before "b"). The comparison is case-sensitive.
                if (isDescSort) {
                    return (o2.getTitle().compareTo(o1.getTitle()));
                } else {
                    return (o1.getTitle().compareTo(o2.getTitle()));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        // Returning true makes the inflated sort menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate simply closes this activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.action_sort) {
            isDescSort = !isDescSort;
            if (videoList != null && videoList.size() > 0) {
                sortList();
            }
            // The adapter keeps its own copy made in setData, so sorting videoList alone would
            // leave the rows unchanged. Passing the list again replaces that copy.
            videosAdapter.setData(videoList);
            videosAdapter.notifyDataSetChanged();
            // Returning true marks the sort item as handled, and any other id goes to the
            // superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
