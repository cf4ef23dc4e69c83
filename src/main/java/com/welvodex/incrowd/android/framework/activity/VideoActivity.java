/*
 * Plays an attachment's video by streaming it from the API with the current session token.
 * onCreate checks the session and reads the attachment and the session; every onResume either
 * starts playback or reports the missing data. startVideo sets the error, completion and prepared
 * listeners on the VideoView before setting the URI and starting. Landscape hides the action bar
 * and goes full screen. An error within the last five percent of the known duration is treated
 * like completion, and completion and the toolbar home button both go through closeVideo, which
 * stops playback and finishes.
 */
package com.welvodex.incrowd.android.framework.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.Defines;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.MultitaskingTracker;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.Session;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Video player
 */
public class VideoActivity extends AppCompatActivity {
    public static final String TAG= "VideoActivity";

    private VideoView mVideoView= null;
    private MediaController mMediaController= null;
    private Attachment mVideoAttachment= null;
    private Session mSession= null;
    /**
     * Stays -1 until onPrepared stores the duration in milliseconds; while it is -1,
     * showPlayerError can only log.
     */
    private int mTotalVideoLength= -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       // Without a valid session the login screen opens and this activity finishes; super.onCreate
       // must still be called, and it gets null.
       if(!LibraryApp.getCurrent().isCurrentSessionValid())
        {
            startActivity( IntentBuilder.get().openLogin(-1, -1, null) );
            finish();
            super.onCreate(null);
            return;
        }

        super.onCreate(savedInstanceState);

        if( false == LibraryApp.getGlobals().SCREENSHOT_ENABLED )
        {
            getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE,
                                  WindowManager.LayoutParams.FLAG_SECURE );
        }
        setContentView(R.layout.activity_video);

        mVideoView = findViewById(R.id.videoview);

        setSupportActionBar( (Toolbar) findViewById( R.id.toolbar ) );
        // The toolbar was just set as the action bar, so it exists here and shows the up arrow
        // that onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra is null when the intent has none, and onResume then reports an error instead
        // of playing.
        mVideoAttachment= (Attachment)getIntent().getSerializableExtra( Defines.EXTRA_ATTACHMENT );
        mSession= LibraryApp.getCurrent().getCurrentSession();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsController.getInstance().activityStarted( this );
        MultitaskingTracker.getInstance().activityStarted( this );
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsController.getInstance().activityStopped( this );
        MultitaskingTracker.getInstance().activityStopped( this );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so startVideo sets the listeners and the URI again each time the
        // activity comes back.
        if( null == mSession )
        {
            showPlayerError("Unable to play video (41)");
        }
        else if( null == mVideoAttachment )
        {
            showPlayerError("Unable to play video (32)");
        }
        else
        {
            startVideo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if( android.R.id.home == item.getItemId() )
        {
            closeVideo();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DLog.d(TAG, getClass().getSimpleName() + ".onConfigurationChanged() new:" + newConfig);
        // Only called when the activity handles configuration changes itself; a landscape turn
        // then switches to full screen without recreating the player.
        fixLayoutForOrientation(newConfig);
    }

    private void fixLayoutForOrientation(Configuration config)
    {
        ActionBar actionBar= getSupportActionBar();

        // Full screen in landscape
        if( Configuration.ORIENTATION_LANDSCAPE == config.orientation )
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Don't show action bar, because we go fullscreen
            if(null!=actionBar)
            {
                actionBar.hide();
            }
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(null!=actionBar)
            {
                actionBar.show();
            }
        }
    }

    private Uri createStreamingUri()
    {
        // For a hash abc and a token t the URI is API_URL +
        // "attachment/abc/binary?token=t&variant[]=android_high&variant[]=original".
        String requestUrl= String.format("attachment/%s/binary?token=%s",
                                         mVideoAttachment.getHash(), mSession.getSessionToken() );

        String fileUrl= LibraryApp.getGlobals().API_URL + requestUrl;

        return Uri.parse(fileUrl + "&variant[]=android_high&variant[]=original");
    }

    private void startVideo()
    {
        if(null==mSession||null==mVideoAttachment)
        {
            showPlayerError("Insufficient parameters to start playing");
        }

        // Config
        fixLayoutForOrientation( getResources().getConfiguration() );

        // Set title
        ActionBar actionBar= getSupportActionBar();
        if(null!=actionBar)
        {
            actionBar.setTitle(mVideoAttachment.getFilename());
        }

        // Report playback errors
        mVideoView.setOnErrorListener( new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String errorMessage= "Media player error: " + mp + ", what: " + what + ", extra: " + extra;

                return showPlayerError( errorMessage );
            }
        } );

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                closeVideo();
            }
        });

        // Catches the total length to detect errors
        mVideoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Without this duration the near-end check in showPlayerError never runs.
                mTotalVideoLength= mediaPlayer.getDuration();
            }
        });

        // Allow the user to have access to controls
        mVideoView.setVideoURI( createStreamingUri() );
        // A new controller is attached on each start, giving the user play, pause and seek
        // controls.
        mMediaController = new MediaController(this);
        mVideoView.setMediaController(mMediaController);

        // Start
        mVideoView.start();
        mVideoView.requestFocus();
    }

    private boolean showPlayerError(String error)
    {
        boolean isHandled= false;

        DLog.w( TAG, "Error during playback:" + error );

        // An error near the end of the video is treated as completion
        if( -1 != mTotalVideoLength )
        {
            // With a duration of 100000 ms, an error past 95000 ms closes the video and counts as
            // handled; earlier errors return false.
            if( mVideoView.getCurrentPosition() > 0.95*(double)mTotalVideoLength )
            {
                closeVideo();
                isHandled= true;
            }
        }

        return isHandled;
    }

    private void closeVideo()
    {
        // Clean up
        if( null != mMediaController && true == mMediaController.isShowing() )
        {
            mMediaController.hide();
        }

        // mVideoView is null only if onCreate left early for lack of a session.
        if( null!=mVideoView)
            mVideoView.stopPlayback();

        // Done
        finish();
    }
}
