/*
 * Plays one video and closes when playback completes. The link is used as a file path when the
 * type extra is "0" and parsed as a URI otherwise. While the video loads, a managed progress
 * dialog is shown; creating it starts a ProgressThread that checks isPlaying every 100 ms and
 * posts the answer to a Handler on the UI thread. The Handler dismisses the dialog and stops the
 * thread once playback has begun, and onDestroy stops the thread when the screen closes earlier.
 */
package com.WelteDex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoShowActivity extends Activity {
	VideoView mVideoView;
	
	String sLink = "";
	String sType = "";
	
	ProgressThread progressThread; // Declare a new thread for the progress bar
    ProgressDialog progressDialog; // Progress dialog shown while the video loads
    /**
     * Dialog id that links showDialog, onCreateDialog and dismissDialog.
     */
    static final int PROGRESS_DIALOG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoshow);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			sLink = (extras.getString("link") != null ? extras.getString("link") : "");
			sType = (extras.getString("type") != null ? extras.getString("type") : "");
		}
		mVideoView = (VideoView) findViewById(R.id.videoview);
		
		try {
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

            public void onCompletion(MediaPlayer mp) {
            	 // Ending the activity on completion returns to the screen that started the video.
            	 finish();
            }
        });
			mVideoView.setVisibility(View.VISIBLE);
		    MediaController mediaController = new MediaController(this);
		    mediaController.setAnchorView(mVideoView);
		    mediaController.setMediaPlayer(mVideoView);
		    mVideoView.setMediaController(mediaController);
		  
		    // The first showDialog for this id calls onCreateDialog, which starts the poller
		    // before playback is even requested.
		    showDialog(PROGRESS_DIALOG);

			// VideoListActivity sends "0" together with a copied file path.
			if (sType.equals("0")) {
				mVideoView.setVideoPath(sLink);				
			} else {
				mVideoView.setVideoURI(Uri.parse(sLink));
			}
			mVideoView.requestFocus();
			
			mVideoView.start();
			
			
		} catch (Exception e) {
			// On failure the error is logged and playback stopped; the dialog and poller stay
			// until the handler or onDestroy ends them.
			Log.e("video", "error: ", e);
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the poller when the screen closes before the video plays.
		if (progressThread != null)
			progressThread.setState(ProgressThread.STATE_DONE);
		super.onDestroy();
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may touch the
	 * dialog. The value 100 means the video is playing.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int total = msg.getData().getInt("total");
            if(total == 100) {
                dismissDialog(PROGRESS_DIALOG);
                progressThread.setState(ProgressThread.STATE_DONE);
            }
        }
    };
    
	@Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
        case PROGRESS_DIALOG:
            progressDialog = new ProgressDialog(VideoShowActivity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(true);
            
            // The thread gets the handler so it can post its checks back to the UI thread.
            progressThread = new ProgressThread(handler);
            progressThread.start();
            return progressDialog;
        default:
            return null;
        }
    }

    private class ProgressThread extends Thread {

        Handler mHandler;
        
        // Set constant DONE state to know if the thread is active or not.
        final static int  STATE_DONE = 0;
        final static int  STATE_RUNNING = 1;
        
        /**
         * volatile makes a state set from the UI thread visible to the polling loop.
         */
        volatile int mState;

        // Constructor with an argument that specifies Handler on main thread
        // to which messages will be sent by this thread.
        ProgressThread(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void run() {
            mState = STATE_RUNNING;   
            while (mState == STATE_RUNNING) {
            	
                try {
                    // Polls every 100 ms; an interrupt is only logged and the loop goes on.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e("ERROR", "Thread Interrupted");
                }
                
                Message msg = mHandler.obtainMessage();
                Bundle b = new Bundle();
                
                
                // Only the value 100 is acted on; 10 just means playback has not started yet.
                if(mVideoView.isPlaying()){
                	b.putInt("total", 100);
                } else {
                	b.putInt("total", 10);
                }
                    
                
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        }
        
        // Set current state of thread (use state=ProgressThread.STATE_DONE to stop thread)
        public void setState(int state) {
            mState = state;
        }
    }
    
}
