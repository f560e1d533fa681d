package com.aldetor.hardset;

import android.app.Activity;

import com.google.android.gms.games.LeaderboardsClient;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs on its own thread until a success listener sets success. Each pass sends a new
 * submission without waiting for the last one, so several can be in flight.
 */
class SubmitScoreTask implements Runnable {
	final SQLController controller;
	final AtomicBoolean success;
	final LeaderboardsClient leaderboardsClient;
	final String leaderBoardId;
	final int scoreToSubmit;
	final Activity activity;
	final int mode;
	SubmitScoreTask(SQLController o, AtomicBoolean s, LeaderboardsClient l, String id, int sco, Activity a, int mods){
		controller = o;
		success = s;
		leaderboardsClient = l;
		leaderBoardId = id;
		scoreToSubmit = sco;
		activity = a;
		mode = mods;
	}
	@Override
	public void run() {
		// retry every five seconds until a submission succeeds
		while(!success.get()){
			leaderboardsClient.submitScoreImmediate(leaderBoardId, scoreToSubmit)
			.addOnSuccessListener(new SubmitScoreSuccessListener(this))
			.addOnFailureListener(new SubmitScoreFailureListener(this));
			try {
				// An interrupt only ends this sleep early, and the loop keeps going.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
