/*
 * Records microphone audio into an AMR narrow-band file through one MediaRecorder kept in a field.
 * record always calls stop first, so any running recording is finished and its recorder released
 * before a new one is set up. stop logs any error from MediaRecorder.stop, but it still releases
 * the recorder and clears the field, so a later record starts from a fresh object.
 */
package kr.co.garrolia.common;

import android.content.Context;
import android.media.MediaRecorder;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	
	private MediaRecorder recorder = null;

	public boolean record(Context context, String fileName) {
		// stop leaves the field null, so the check below creates a new MediaRecorder on every
		// call.
		stop();
	      
	    try {
			if(recorder == null) {
		        recorder = new MediaRecorder();
		        recorder.reset();
			}
			
			File file = new File(fileName);
			file.getParentFile().mkdirs();
			// The parent folders and an empty file are created before setOutputFile is given the
			// same path.
			file.createNewFile();
			
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(fileName);
			recorder.prepare();
			
			recorder.start();
			
			return true;
			
		} catch (IllegalStateException e) {
			if(context != null) Toast.makeText(context, "IllegalStateException", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			    
		} catch (IOException e) {
			if(context != null) Toast.makeText(context, "IOException", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			
		}
	    
	    // Reached only after an IllegalStateException or IOException, once a Toast naming it has
	    // been shown when a context was given.
	    return false;
	}
	
	public void stop() {
		if(recorder != null) {
		    try {
		    	recorder.stop();	    				
		    } catch(Exception e) {
		    	e.printStackTrace();
		    } finally {
	    		recorder.release();
	    		recorder = null;
		    }
		}
	}

}
