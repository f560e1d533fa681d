package com.aldetor.hardset;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Setting success stops the retry loop. Result indexes 2, 1 and 0 are the all-time, weekly and
 * daily spans, and only the widest new best is toasted. The pending flag is then cleared in
 * preferences and memory.
 */
class SubmitScoreSuccessListener implements OnSuccessListener<ScoreSubmissionData>{
	final SubmitScoreTask task;
	SubmitScoreSuccessListener(SubmitScoreTask o){task = o;}
	@Override
	public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
		Log.d("SQLController", "submitted score " + task.scoreToSubmit);
		task.success.set(true);
		ScoreSubmissionData.Result scoreResult = scoreSubmissionData.getScoreResult(2);
		if(scoreResult.newBest){
			Toaster.getInstance().toast(task.activity, Constants.GLOBAL_ALLTIME_BEST_STRING, 1);
		}else if(scoreSubmissionData.getScoreResult(1).newBest){
			Toaster.getInstance().toast(task.activity, Constants.GLOBAL_WEEKLY_BEST_STRING, 1);
		}else if(scoreSubmissionData.getScoreResult(0).newBest){
			Toaster.getInstance().toast(task.activity, Constants.GLOBAL_DAILY_BEST_STRING, 1);
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(task.activity).edit();
		editor.putBoolean(Constants.getPendingHighscoreKeyString(task.mode, task.activity.getResources()), false).commit();
		Constants.HIGHSCORE_PENDING[task.mode] = false;
	}
}
