/*
 * Full-screen video player built on BetterVideoPlayer. onCreate reads the video URI, an optional
 * playlist with an index, and the toggle flags from the launching intent; onStart then configures
 * the player, registers a VideoCallback and sets the button icons from those flags. Moving to the
 * next or previous entry, by button or on completion, finishes this activity and starts a new one
 * whose extras carry the list, the new index and the current toggle states. The playback position
 * is kept in videoPosition: it is captured on pause, on state save and on picture-in-picture
 * changes, and sought back to on resume. Picture-in-picture is entered on back press or user leave
 * hint when the pop-up toggle is on, with a delayed check that falls back to a normal back action
 * if the system refused.
 */
package com.solmetia.smplayer

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageButton
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity

import com.halilibo.bvpkotlin.BetterVideoPlayer
import com.halilibo.bvpkotlin.VideoCallback
import com.solmetia.smplayer.models.VideoModel

class VideoActivity : AppCompatActivity() {
    /**
     * Last known playback position. onResume seeks to it only when it is greater than zero, so 0
     * means playback is left where the player starts.
     */
    private var videoPosition: Int = 0
    /**
     * Never reassigned in the shown code, so setAutoPlay in onStart always receives true.
     */
    private var isAutoPlay: Boolean = true
    private var isRepeatOn: Boolean = false
    /**
     * These four flags are seeded from intent extras in onCreate and forwarded unchanged in the
     * extras of the next or previous activity, so toggles survive a track change.
     */
    private var isPiPToggled: Boolean = false
    private var isRotateOn: Boolean = false
    private var isSwipeOn: Boolean = true
    /**
     * Initialized only when the intent carries a "list" extra, which is why both track-change
     * handlers check isInitialized before reading it.
     */
    lateinit var playList: ArrayList<VideoModel>
    /**
     * Index of the current video within playList, taken from the "pos" extra and 0 when that extra
     * is absent.
     */
    var playListPosition: Int=0
    lateinit var bvp: BetterVideoPlayer
    /**
     * Cleared by checkPIPPermission when the system refuses picture-in-picture; after that,
     * onBackPressed performs the normal back action instead of trying again.
     */
    var isPIPModeEnabled:Boolean=true
    var isInPipMode:Boolean = false

    lateinit var mUrl: Uri

    companion object {
        @JvmField
        val ARG_VIDEO_URL = "VideoActivity.URL"
        val ARG_VIDEO_POSITION = "VideoActivity.POSITION"
        @JvmField
        var runningActivity: Activity?=null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        runningActivity=this

        // Calling finish() inside onCreate makes the system skip onStart and go straight to
        // onDestroy, so the early return leaves mUrl unset without onStart ever reading it.
        if(intent.data==null) {
            Toast.makeText(this,"Unable to read file",Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        if(intent.hasExtra("list")){
            // The !! assumes that whenever the key is present, it holds a VideoModel list.
            this.playList = intent.getParcelableArrayListExtra<VideoModel>("list")!!
        }
        if(intent.hasExtra("pos")){
            this.playListPosition = intent.getIntExtra("pos",0)
        }
        if(intent.hasExtra("isPiPToggled")){
            this.isPiPToggled = intent.getBooleanExtra("isPiPToggled",this.isPiPToggled)
        }
        if(intent.hasExtra("isRotateOn")){
            this.isRotateOn = intent.getBooleanExtra("isRotateOn",this.isRotateOn)
        }
        if(intent.hasExtra("isRepeatOn")){
            this.isRepeatOn = intent.getBooleanExtra("isRepeatOn",this.isRepeatOn)
        }
        if(intent.hasExtra("isSwipeOn")){
            this.isSwipeOn = intent.getBooleanExtra("isSwipeOn",this.isSwipeOn)
        }
        // The URI is known to be non-null from the check above; the elvis branch only satisfies
        // the nullable type.
        mUrl = intent.data ?: throw NullPointerException()

        // A recreated activity resumes from the saved position; onRestoreInstanceState later reads
        // the same key again.
        savedInstanceState?.let {
            videoPosition = it.getInt(ARG_VIDEO_POSITION)
        }
    }

    override fun onStart() {
        super.onStart()

        // onStart runs on every start and is also invoked directly by onNewIntent, so this whole
        // player setup is repeated each time.
        bvp = findViewById(R.id.player)
        bvp.setSource(mUrl)
        bvp.setHideControlsOnPlay(true)
        bvp.setLoop(isRepeatOn)
        bvp.setAutoPlay(isAutoPlay)
        bvp.enableDoubleTapGestures(5000)
        bvp.setBottomProgressBarVisibility(true)
        bvp.enableSwipeGestures(this.window)


        try {
            val videoName = mUrl.toString().substring(mUrl.toString().lastIndexOf("/") + 1)
            bvp.toolbar.title = videoName
        }catch(e:Exception){
            Log.v("mytag","Video Name Error ${e.message}")
            bvp.toolbar.title = "Unknown"
        }

        bvp.setCallback(object : VideoCallback {
            // isRotateOn true means the orientation follows the sensor. A press switches to fixed
            // landscape with the inactive icon, or the reverse, and only then flips the flag.
            override fun onRotationPressed(player: BetterVideoPlayer, btn: ImageButton) {
                if (isRotateOn) {
                    Toast.makeText(runningActivity, "Rotation OFF", Toast.LENGTH_SHORT).show()
                    btn.setImageDrawable(resources.getDrawable(R.drawable.ic_rotate))
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    Toast.makeText(runningActivity, "Rotation ON", Toast.LENGTH_SHORT).show()
                    btn.setImageDrawable(resources.getDrawable(R.drawable.ic_rotate_active))
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
                isRotateOn = !isRotateOn
            }

            override fun onSwipePressed(player: BetterVideoPlayer, btn: ImageButton) {
                // Gestures are disabled or re-enabled on the activity's window, and the flag is
                // flipped afterwards to match.
                if (isSwipeOn) {
                    bvp.disableGestures()
                    Toast.makeText(runningActivity, "Gestures OFF", Toast.LENGTH_SHORT).show()

                } else {
                    bvp.enableSwipeGestures(this@VideoActivity.window)
                    Toast.makeText(runningActivity, "Gestures ON", Toast.LENGTH_SHORT).show()
                }
                isSwipeOn = !isSwipeOn
            }

            override fun onLoopPressed(player: BetterVideoPlayer, btn: ImageButton) {
                if (isRepeatOn) {
                    Toast.makeText(runningActivity, "Repeat OFF", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(runningActivity, "Repeat ON", Toast.LENGTH_SHORT).show()
                }
                // The player receives the new value before the field flips, so the loop setting
                // and isRepeatOn end up equal.
                bvp.setLoop(!isRepeatOn)
                isRepeatOn = !isRepeatOn
            }

            override fun onPipPressed(player: BetterVideoPlayer, btn: ImageButton) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                        PackageManager.FEATURE_PICTURE_IN_PICTURE
                    )
                ) {
                    // Only the flag changes here. onBackPressed and onUserLeaveHint read it later
                    // to decide whether to enter picture-in-picture. Without API 24 and the system
                    // feature, it stays unchanged.
                    isPiPToggled = if (isPiPToggled) {
                        Toast.makeText(runningActivity, "Pop-up OFF", Toast.LENGTH_SHORT).show()

                        !isPiPToggled
                    } else {
                        Toast.makeText(runningActivity, "Pop-up ON", Toast.LENGTH_SHORT).show()
                        !isPiPToggled
                    }
                }
                else{
                    Toast.makeText(runningActivity, "Device doesn't support pop-up", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onStarted(player: BetterVideoPlayer) {
                Log.i("mytag", "Started")
            }

            override fun onNextPressed(player: BetterVideoPlayer) {
                Log.v("mytag", "onNextPressed")
                // With a list of 5 entries, pos 2 launches index 3, while pos 4 only logs "No Next
                // Track". An empty list gives size - 1 = -1, so it never advances.
                if (this@VideoActivity::playList.isInitialized && playListPosition < this@VideoActivity.playList.size - 1) {
                    try {
                        // This activity finishes before the new one starts. The new instance's
                        // onCreate rebuilds its state from the extras set below.
                        finish()
                        val newActivityIntent = Intent(runningActivity, VideoActivity::class.java)
                        newActivityIntent.data = Uri.parse(playList[this@VideoActivity.playListPosition + 1].path)
                        newActivityIntent.putParcelableArrayListExtra("list", playList)
                        newActivityIntent.putExtra("pos", this@VideoActivity.playListPosition + 1)
                        newActivityIntent.putExtra("isPiPToggled", isPiPToggled)
                        newActivityIntent.putExtra("isRotateOn", isRotateOn)
                        newActivityIntent.putExtra("isRepeatOn", isRepeatOn)
                        newActivityIntent.putExtra("isSwipeOn", isSwipeOn)
                        newActivityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(newActivityIntent)
                    }catch(e:Exception){
                        Log.v("mytag","Next Track Fetch Error")
                    }
                }
                else{
                    Log.v("mytag","No Next Track")
                }
            }

            override fun onPreviousPressed(player: BetterVideoPlayer) {
                Log.v("mytag", "onPreviousPressed")
                Log.v("mytag", "onPreviousPressed POS ${this@VideoActivity.playListPosition}")
                // Both bounds are checked, so with 5 entries pos 3 launches index 2, while pos 0
                // or any pos of 5 or more only logs.
                if (this@VideoActivity::playList.isInitialized && playListPosition > 0 && playListPosition < this@VideoActivity.playList.size) {
                    try {
                        finish()
                        val newActivityIntent = Intent(runningActivity, VideoActivity::class.java)
                        newActivityIntent.data =
                            Uri.parse(playList[this@VideoActivity.playListPosition - 1].path)
                        newActivityIntent.putParcelableArrayListExtra("list", playList)
                        newActivityIntent.putExtra("pos", this@VideoActivity.playListPosition - 1)
                        newActivityIntent.putExtra("isPiPToggled", isPiPToggled)
                        newActivityIntent.putExtra("isRotateOn", isRotateOn)
                        newActivityIntent.putExtra("isRepeatOn", isRepeatOn)
                        newActivityIntent.putExtra("isSwipeOn", isSwipeOn)
                        newActivityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(newActivityIntent)
                    }
                    catch(e:Exception){
                        Log.v("mytag","Previous Track Fetch Error")
                    }
                }
                else{
                    Log.v("mytag","No Previous Track")
                }
            }

            override fun onPaused(player: BetterVideoPlayer) {
                Log.i("mytag", "Paused")
            }

            override fun onPreparing(player: BetterVideoPlayer) {
                Log.i("mytag", "Preparing")
            }

            override fun onPrepared(player: BetterVideoPlayer) {
                Log.i("mytag", "Prepared")
            }

            override fun onBuffering(percent: Int) {
                Log.i("mytag", "Buffering $percent")
            }

            override fun onError(player: BetterVideoPlayer, e: Exception) {
                Log.i("mytag", "Error ${e.message}")
                // Any playback error ends the screen with RESULT_CANCELED. On API 21 and later,
                // the task is also removed.
                setResult(RESULT_CANCELED)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask()
                } else {
                    finish()
                }
            }

            override fun onCompletion(player: BetterVideoPlayer) {
                Log.i("mytag", "Completed")
                // Completion reuses the next-track logic, so playback advances through the list
                // and simply stops after the last entry.
                onNextPressed(player)
            }

            override fun onToggleControls(player: BetterVideoPlayer, isShowing: Boolean) {
            }
        })

        bvp.enableSwipeGestures(this.window)
        isSwipeOn = true
        if (isSwipeOn) {
            bvp.swipeBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_swipe_active))
        } else {
            bvp.swipeBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_swipe))
        }
        // Icons are set from the flags so that a relaunched activity shows the states carried over
        // in its extras.
        if (isRepeatOn) {
            bvp.loopBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_repeat_active))
        } else {
            bvp.loopBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_repeat))
        }
        if (isPiPToggled) {
            bvp.pipBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_picture_active))
        } else {
            bvp.pipBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_picture))
        }
        // Orientation is applied here as well as in onRotationPressed, so the rotation state
        // passed in the extras takes effect at start.
        if (isRotateOn) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            bvp.rotationBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_rotate_active))

        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            bvp.rotationBtn.setImageDrawable(resources.getDrawable(R.drawable.ic_rotate))
        }
    }

    override fun onPause() {
        try {
            // bvp is lateinit and reading the position may throw. Any failure stores 0, so
            // onResume skips the seek.
            videoPosition = bvp.currentPosition
        }
        catch(e:Exception){
            videoPosition=0
            Log.v("mytag","VideoActivity getCurrentPosition")
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // While isInPipMode is true, the seek is skipped, but controls are re-enabled in every
        // case after enterPIPMode disabled them.
        if (videoPosition > 0 && !isInPipMode) {
            bvp.seekTo(videoPosition)
        }
        bvp.enableControls()
    }

    override fun onStop() {
        super.onStop()
        // On devices with API 24 and the picture-in-picture feature, stopping the activity
        // finishes it, and on API 21 or later also removes its task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            )) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask()
            }
            else {
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The current position is stored, or 0 if the player cannot report it, so the save itself
        // does not throw.
        outState.putInt(ARG_VIDEO_POSITION, try{bvp.currentPosition}
                                                catch(e:Exception){
                                                            Log.v("mytag","VideoActivity getCurrentPosition")
                                                            0})
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // This throws if the bundle is null; otherwise it overwrites videoPosition with the value
        // saved by onSaveInstanceState.
        videoPosition = savedInstanceState?.getInt(ARG_VIDEO_POSITION)?:throw NullPointerException()
    }

    override fun onBackPressed() {
        // All four conditions are needed: API 24 or later, the system feature, isPIPModeEnabled
        // not cleared by a refused attempt, and the user's pop-up toggle.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            )&& isPIPModeEnabled && isPiPToggled) {
            enterPIPMode()
        }else{
            super.onBackPressed()
        }
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration?
    ) {
        // On every mode change, the position is captured (0 on failure). isInPipMode is set to the
        // negation of the reported mode, and onResume skips its seek while that field is true.
        newConfig?.let{
            videoPosition=try{bvp.currentPosition}
            catch(e:Exception){
                Log.v("mytag","VideoActivity getCurrentPosition")
                0}
            isInPipMode=!isInPictureInPictureMode
        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Only the user's toggle is checked here; enterPIPMode itself checks the API level and
        // system feature.
        if(isPiPToggled){
            enterPIPMode()
        }
    }

    fun enterPIPMode(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            )){
            // The position is saved and controls are hidden before entering the mode. On API 26 or
            // later, default PictureInPictureParams are used.
            videoPosition=try{bvp.currentPosition}
            catch(e:Exception){
                Log.v("mytag","VideoActivity getCurrentPosition")
                0}
            bvp.disableControls()
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                enterPictureInPictureMode(PictureInPictureParams.Builder().build())
            }else {
                enterPictureInPictureMode()
            }
            // Falls back to the normal back action if the system refused picture-in-picture
            Handler().postDelayed(object :Runnable{
                override fun run() {
                    checkPIPPermission()
                }

            },30)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    fun checkPIPPermission(){
        // Recording the result before calling onBackPressed makes that call take the normal back
        // branch instead of calling enterPIPMode again.
        isPIPModeEnabled = isInPictureInPictureMode
        if(!isInPictureInPictureMode){
            onBackPressed()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.v("mytag","onNewIntent")
        // An intent without a URI ends the activity instead of keeping the old video.
        if(intent.data == null) {
            finish()
            return
        }


        mUrl = intent.data!!
        // Resetting to 0 makes onResume skip seeking so the new source plays from its start;
        // onStart is then called directly to reapply the source, callback and icons.
        videoPosition  =0
        onStart()
    }

    override fun onDestroy() {
        // This runs on every destroy, including the finish() issued by the next and previous
        // handlers.
        SMP().emptyPlayListInfo()
        // A new instance started by a track change may already have replaced runningActivity, so
        // it is cleared only if it still refers to this instance.
        if (runningActivity === this) runningActivity = null
        super.onDestroy()
    }
}
