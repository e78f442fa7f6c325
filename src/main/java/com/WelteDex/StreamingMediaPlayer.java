/*
 * Plays one audio track at a time, either streaming a podcast URL straight into a MediaPlayer or
 * playing a copy of the file cached in the app's files directory. startStreaming picks the path: a
 * cache hit plays at once, while a miss starts a background download that fills the cache and then
 * joins the same local playback. Both paths end in startMediaPlayer, after which
 * fireDataPreloadComplete starts the sound and a self-reposting updater drives the progress bar
 * and the elapsed and remaining time labels. interrupt() releases the player, raises the shared
 * stop flag and waits for the download thread.
 */
package com.WelteDex;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every task but the download is posted to one Handler bound to the looper of the thread that built
 * this object, so player setup and UI updates run one after another on that thread. The download
 * runs on its own thread, which interrupt() stops and waits for.
 */
public class StreamingMediaPlayer
{
    private TextView textPlaying;
    private TextView textRest;
    private ToggleButton playButton;
    private ProgressBar progressBar;
    /**
     * Shown by startStreaming and dismissed once setup ends: after prepare succeeds or fails, or
     * when the download is stopped or fails.
     */
    ProgressDialog m_ProgressDialog;
    
    private String sName;

    private MediaPlayer mediaPlayer;

    private Context context;
    private File downloadingMediaFile;

    /**
     * Volatile because interrupt() writes it on the caller's thread while the download thread
     * reads it after each chunk.
     */
    private volatile boolean isInterrupted;
    private Thread downloadThread;

    /**
     * Cache file for a non-podcast track, named "media_" + sName + the URL's last path segment, so
     * a later request for the same name and URL finds it and skips the download.
     */
    File fileMP3;
    /**
     * Open stream whose file descriptor is handed to the player; startStreaming closes the
     * previous one before choosing the next file.
     */
    FileInputStream fromFileMP3;
    /**
     * Track duration in whole seconds, set when playback starts and used as the progress divisor.
     */
    int iTotal = 0;
    private String stempmedia;
    /**
     * Chooses the data source in startMediaPlayer: true for the cached file's descriptor, false
     * for sUrlPodcast.
     */
    boolean bLocal;
    boolean bPodcast;
    String sUrlPodcast;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so that thread must have
     * one.
     */
    private final Handler handler = new Handler();    
    
	/**
	 * Copies src to dst in 4 KB chunks, truncating any existing dst; read or write failures
	 * propagate after both streams are closed, while failures on close are ignored.
	 */
	private void copyFile(File src, File dst) throws IOException 
	{
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			byte[] buffer = new byte[4096];
			int bytesRead = -1;
			while ((bytesRead = inStream.read(buffer))!= -1) {
				outStream.write(buffer, 0, bytesRead);
			}
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
    
    // Constructor
    public StreamingMediaPlayer(TextView text, TextView textPlay, ToggleButton button, ProgressBar bar, String name, Context contextes, boolean bPodcasteses)
    {
        textRest = text;
        textPlaying = textPlay;
        playButton = button;
        progressBar = bar;
        sName = name;
        context = contextes;
        bPodcast = bPodcasteses;
        isInterrupted = false;
    }

    public void startStreaming(final String mediaUrl, String sNametemp) throws IOException
    {
        // Clears the stop flag and records the request; all real work happens in the posted task,
        // which, when called on the handler's own thread, runs only after this returns, so the
        // progress dialog is already showing.
        isInterrupted = false;
        stempmedia = mediaUrl;
        bLocal = false;
        sName = sNametemp;

        Runnable r = new Runnable() {
            public void run() {
            	    // Any earlier player is stopped and released first, so only one plays at a
            	    // time.
            	    if (mediaPlayer != null)
            	    {
            	    	mediaPlayer.stop();
            	        mediaPlayer.reset();
            	        mediaPlayer.release();
            	        mediaPlayer = null;
            	    }
            	    if (bPodcast)
            	    {
            	    	sUrlPodcast = stempmedia;
            	    	Runnable r = new Runnable() {
            	            public void run() {
	            	    		runtestPodcastBuffer();
            	            }
            	    	};
            	    	handler.post(r);
            	    }
            	    else
            	    {
            	    	// The cache name comes from the last path segment, e.g. "a/b/song.mp3"
            	    	// with sName "x" gives "media_xsong.mp3"; a URL made only of slashes
            	    	// splits to an empty array and nothing further is posted.
            	    	String[] slMediaFilePathFull = stempmedia.split("/");
            	    	if (slMediaFilePathFull.length > 0)
            		{
            			String sMediaFileName = slMediaFilePathFull[slMediaFilePathFull.length -1];
            			
            			if (fromFileMP3 != null)
            			{
            				try 
            				{ 
            					fromFileMP3.close(); 
            				} 
            				catch (IOException e) {}
            			}
            			if (fileMP3 != null)
            				fileMP3 = null;
            			fileMP3 =  new File(context.getFilesDir(), "media_" + sName + sMediaFileName );
            			// A cached copy skips the network entirely; otherwise the download writes
            			// the file to this path.
            			if (fileMP3.exists()) 
            			{
            	    		Runnable r = new Runnable() {
            	            public void run() {
            	    	    		runtestLocalBuffer();
            	            }};
            	    		handler.post(r);
            			}
            			else
            			{
            				Runnable r = new Runnable() {
                	            public void run() {
                        			downloadAudioIncrement2(stempmedia);
                	            }
            	            };
            				handler.post(r);
            			}
            		}
            	    }
            }
        };
        handler.post(r);

        m_ProgressDialog = ProgressDialog.show(
                context, context.getString(R.string.pleasewait), context.getString(R.string.retrievingdata), true);
    }

    /**
     * Runs the download on a new thread kept in downloadThread so interrupt() can join it; an
     * IOException there closes the progress dialog and ends the attempt without playback.
     */
    private void downloadAudioIncrement2(final String mediaUrl)
    {
        Runnable r = new Runnable() {
            public void run() {
    	     if (mediaPlayer == null) // null means no player has been created yet.
    	     {
                try
                {
                    downloadAudioIncrement(mediaUrl);
                }
                catch (IOException e)
                {
                    if (m_ProgressDialog != null)
                        m_ProgressDialog.dismiss();
                }
            }
        }
        };
        downloadThread = new Thread(r);
        downloadThread.start();
    }

    /**
     * On the download thread, reads the response in 16 KB chunks into a temp file in the files
     * directory until the stream ends or interrupt() raises the flag.
     */
    public void downloadAudioIncrement(String mediaUrl) throws IOException
    {
        URLConnection cn = new URL(mediaUrl).openConnection();
        cn.connect();

        InputStream stream = cn.getInputStream();
        if (stream == null)
        {
            Log.e(getClass().getName(), "Unable to create InputStream for mediaUrl:" + mediaUrl);
        }

        downloadingMediaFile = File.createTempFile("downloadingMedia", ".dat", context.getFilesDir()); 

        FileOutputStream out = new FileOutputStream(downloadingMediaFile);
        byte buf[] = new byte[16384];
        int totalBytesRead = 0, incrementalBytesRead = 0;
        
        do {
            int numread = stream.read(buf);
            if (numread <= 0)
                break;
            out.write(buf, 0, numread);
            totalBytesRead += numread;
            incrementalBytesRead += numread;
        } while (validateNotInterrupted());
        
        // Only a complete download is copied into the cache file and played; runtestLocalBuffer
        // opens it here, but the player itself is built on the handler thread. A stopped download
        // leaves no cache file, so the next request downloads again.
        if (validateNotInterrupted())
        {
    		copyFile(downloadingMediaFile, fileMP3);
        	runtestLocalBuffer();
        }
        else if (m_ProgressDialog != null)
        {
        	m_ProgressDialog.dismiss(); 	
        }
        // The temp file is deleted on both branches once the copy decision is made.
        out.close();
        downloadingMediaFile.delete();
        downloadingMediaFile = null;
        stream.close();
    }

    /**
     * Marks the source as local and opens the cache file; if it cannot be opened, the trace is
     * printed and no player is started.
     */
    private void runtestLocalBuffer()
    {
        try
        {
        	bLocal = true;
			fromFileMP3 = new FileInputStream(fileMP3);
			runStartMediaPlayer();
		}catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
    }

    /**
     * Podcasts need no local file: sUrlPodcast, set in startStreaming, becomes the data source.
     */
    private void runtestPodcastBuffer()
    {
		runStartMediaPlayer();
    }    
    
    
    private boolean validateNotInterrupted()
    {
        if (isInterrupted)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private void runStartMediaPlayer()
    {
        // Posted so player creation always runs on the handler thread, even when reached from the
        // download thread; the null check keeps an existing player from being replaced.
        Runnable r = new Runnable()
        {
            public void run()
            {
                if (mediaPlayer == null) // null means no player has been created yet.
                {
                	  startMediaPlayer();
                }
            }
        };
        handler.post(r);
    }

    // Creates and starts the MediaPlayer.
    private void startMediaPlayer()
    {
        try
        {
        	// prepare() blocks until the source is ready; the finally dismisses the progress
        	// dialog on success and failure alike.
        	mediaPlayer = new MediaPlayer();
        	if (bLocal)
        	{
        		mediaPlayer.setDataSource(fromFileMP3.getFD());
        		mediaPlayer.prepare();
        	}
        	else
        	{
        		mediaPlayer.setDataSource(sUrlPodcast);
        		mediaPlayer.prepare();
        	}
            fireDataPreloadComplete();
        }
        catch (IOException e)
        {
            Log.e(getClass().getName(), "Error initializing the MediaPlaer.", e);
            // The failed player is released, so the next track or interrupt() does not stop it.
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        finally 
        {
            m_ProgressDialog.dismiss();
        }
    }

    // Called when MediaPlayer is ready to start playing.
    private void fireDataPreloadComplete()
    {
        Runnable r = new Runnable() {
            public void run() {  
        		mediaPlayer.start();
                iTotal = mediaPlayer.getDuration()/1000;
                // The bar runs from 0 to 200, and the secondary progress is set full at once
                // rather than tracking any buffering.
                progressBar.setMax(200);
                progressBar.setSecondaryProgress(200);
            	startPlayProgressUpdater();
            	playButton.setEnabled(true);
            	}
        };
        handler.post(r);
    }
    
    public MediaPlayer getMediaPlayer()
    {
        return mediaPlayer;
    }

    /**
     * Refreshes the bar, the elapsed label (textPlaying) and the remaining label (textRest), then
     * reposts itself every 900 ms only while playing, so after a pause it must be called again to
     * resume.
     */
    public void startPlayProgressUpdater()
    {
    	if (mediaPlayer != null)
    	{
    		try
    		{
	    		int iPosActual = mediaPlayer.getCurrentPosition();
	    		// Position in ms over iTotal*5 scales to 0..200: a 100000 ms track gives iTotal
	    		// 100, so at 50000 ms the bar shows 100, halfway. A track under one second makes
	    		// iTotal 0, and the division by zero lands in the catch below, which blanks both
	    		// labels.
	    		progressBar.setProgress(iPosActual/(iTotal * 5)); // 200/1000
	
	            // Remaining time splits into minutes and seconds: 50000 ms left shows "00:50",
	            // 125000 ms shows "02:05".
	            int imileSecond = mediaPlayer.getDuration() - iPosActual;	
	    		int iMinutos = imileSecond / (60*1000);
			    imileSecond = imileSecond - (iMinutos * (60*1000));
	            int iSecond = imileSecond / 1000;

	            String sMinutes = String.format("%02d", iMinutos) + ":" + String.format("%02d", iSecond);
	            textRest.setText(sMinutes);

	            imileSecond = iPosActual;
	    		iMinutos = imileSecond / (60*1000);
			    imileSecond = imileSecond - (iMinutos * (60*1000));
	            iSecond = imileSecond / 1000;
	    		      
	        	sMinutes = String.format("%02d", iMinutos) + ":" + String.format("%02d", iSecond);
	            textPlaying.setText(sMinutes);

		        // wait 0.9 second.
	            if (mediaPlayer.isPlaying())
	            {
		            Runnable notification = new Runnable() {
	    	            public void run() {
	    	       		 startPlayProgressUpdater(); }};
	    			handler.postDelayed(notification, 900);
	            }
    		}
    		catch (Exception e)
    		{
    			textPlaying.setText("");
    			textRest.setText("");
    		}
    	}else{
    		// No player means no track, so both labels are cleared.
    		textPlaying.setText("");
			textRest.setText("");
    	}
    }

    //This method interrupts the buffer and song buffering stops.
    public void interrupt()
    {
    	// With no player and no download thread, only the flag is set and the podcast URL cleared.
    	if (mediaPlayer != null)
    	{
    		mediaPlayer.stop();
		    mediaPlayer.reset();
		    mediaPlayer.release();
		    mediaPlayer = null;    		
    	}
        // The download loop checks this flag after each chunk; waiting for it to stop keeps a
        // following startStreaming from clearing the flag before the loop sees it.
        isInterrupted = true;
        sUrlPodcast = "";
        validateNotInterrupted();
        if (downloadThread != null)
        {
            try
            {
                downloadThread.join();
            }
            catch (InterruptedException e) {}
        }
    }
    
}
