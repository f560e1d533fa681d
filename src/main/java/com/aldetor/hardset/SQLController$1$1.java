package com.aldetor.hardset;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Leaves success as it is, so the retry loop submits again after its sleep unless another
 * submission has succeeded meanwhile.
 */
class SubmitScoreFailureListener implements OnFailureListener {
	final SubmitScoreTask task;
	SubmitScoreFailureListener(SubmitScoreTask o){task = o;}
	
	@Override
	public void onFailure(Exception e) {
		Log.d("SQLController", "submitting score failure"+e);
		Log.d("SQLController", "highscore pending: " +task.scoreToSubmit);
	}
}
