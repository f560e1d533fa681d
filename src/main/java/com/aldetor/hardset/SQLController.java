/*
 * Keeps the game's local records in a SQLite database reached through the SQLDroid JDBC driver:
 * one row per finished game in Points, running totals in Statistics, and one serialized saved
 * board in Backup. A lazily built singleton opens the connection, creates the tables, fills three
 * in-memory caches of best scores per mode and design (all-time, weekly, daily), then prunes old
 * rows. The fast getters answer from these caches and fall back to slow queries, which refill the
 * cells. addHighscore inserts a game, raises the caches, updates the statistics and hands a score
 * that matches a best to the Play Games leaderboard. PACKAGE_NAME must be set before the first
 * getInstance call.
 */
package com.aldetor.hardset;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SQLController {

	/**
	 * One Points row; date is epoch milliseconds, as addHighscoreToPoints writes it from
	 * today().getTime().
	 */
	class Data{
		public final long date; 
		public final int points;
		public final int numSets;
		public final int mode;
		public final int design;
		public Data(int points, int numSets, long date, int mode, int design){
			this.date = date;
			this.points = points;
			this.numSets = numSets;
			this.mode = mode;
			this.design = design;
		}
	    @Override
	    public String toString() {
	        return "[" + points + ", " + numSets + ", " + new Date(date) + ", " + mode + ", " + design + "]"; }
	}


	private static SQLController instance = null;

	/**
	 * Builds the controller on the first call, and again after close has set instance back to
	 * null, which reruns the whole constructor.
	 */
	public static SQLController getInstance(){
		if(instance==null){
			instance = new SQLController();
		}
		return instance;
	}

	/**
	 * Forms the database path under the app's data directory; the constructor throws
	 * IllegalStateException while it is null.
	 */
	public static String PACKAGE_NAME;
	private Connection connection;

	/**
	 * Each cache is indexed [mode][design]. A cell of -1 means not yet read, 0 means read with no
	 * matching row, and the fast getters clamp both to 0 with Math.max.
	 */
	private int[][] allTimeBestsCache;
	private int[][] weeklyBestsCache;
	/**
	 * One date shared by every weekly cell, naming the week the cells belong to;
	 * clearOutdatedCaches compares it with now. dailyBestsCacheDay plays the same part for the
	 * daily cells.
	 */
	private Date weeklyBestsCacheWeek;
	private int[][] dailyBestsCache;
	private Date dailyBestsCacheDay;

	private SQLController(){
		if(PACKAGE_NAME==null)throw new IllegalStateException();  //Make sure PACKAGE_NAME is set before calling this class!

		try { 
			// Registering the driver by class name lets DriverManager resolve the jdbc:sqldroid
			// URL below; if this fails the controller cannot be built.
			DriverManager.registerDriver((Driver) Class.forName("org.sqldroid.SQLDroidDriver").newInstance());
		} catch (Exception e) {
			throw new RuntimeException("Failed to register SQLDroidDriver"); 
		} 		

		String url = "jdbc:sqldroid:" + "/data/data/" + PACKAGE_NAME + "/" + "my-database.db";
		
	    try {
			connection = DriverManager.getConnection(url);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}

	    // Each create runs on every construction. Once the table exists it throws SQLException,
	    // which is only printed, so stored data stays untouched.
	    try (Statement stmt = connection.createStatement();) {
	    	stmt.executeUpdate("create table Points (points integer, numSets integer, date long, mode integer, design integer);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
		// The insert shares the try with the create, so the single zero row goes in only when the
		// table is first made; on later runs the create fails and the insert is skipped.
		try (Statement stmt = connection.createStatement();) {
	    	stmt.executeUpdate("create table Statistics (numSets integer, numGames integer);");
			stmt.executeUpdate("insert into Statistics (numSets, numGames) VALUES (0, 0);");
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
		try (Statement stmt = connection.createStatement();) {
	    	stmt.executeUpdate("create table Backup (id integer, class blob);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	    
	    // All cells start at -1 and both tags at null, so the first fast weekly or daily read
	    // always queries.
	    allTimeBestsCache = new int[Constants.LEVELS.length][Constants.LEVEL_DESIGNS.length];
	    weeklyBestsCache = new int[Constants.LEVELS.length][Constants.LEVEL_DESIGNS.length];
	    dailyBestsCache = new int[Constants.LEVELS.length][Constants.LEVEL_DESIGNS.length];
		for(int i = 0; i<allTimeBestsCache.length; ++i){
			for(int j = 0; j<allTimeBestsCache[0].length; ++j){
				allTimeBestsCache[i][j] = -1;
				weeklyBestsCache[i][j] = -1;
				dailyBestsCache[i][j] = -1;
			}
		}
		weeklyBestsCacheWeek = null;
		dailyBestsCacheDay = null;
	
	    // getHighScores is called here for its side effect too: it scans every row and raises the
	    // cache cells before cleanup reads them.
	    Log.w("before cleanup", "" + getHighScores());
	    
	    cleanup();
	    
	    Log.w("after cleanup", "" + getHighScores());
	    
	}
	
	/**
	 * For each mode, deletes rows older than the date of its 100th newest game, except rows
	 * matching the current daily, weekly or all-time best of each design. With 150 games in a
	 * mode, the 100 newest stay, plus up to three best rows per design among the older 50. A mode
	 * with no rows gives 0 and is skipped.
	 */
	private void cleanup(){
	    for(int mode = 0; mode < Constants.LEVELS.length; ++mode){
	    	long dateBefore100Games = getDateBefore100Games(mode);
	    	Log.d("SQLController", "date of game before 100: " + dateBefore100Games + " mode " + mode);
	    	if(dateBefore100Games <= 0) continue;
	    	for(int design = 0; design < Constants.LEVEL_DESIGNS.length; ++design){
	    		Data daily;
	    		Data weekly;
	    		Data alltime;
	    		
	    		// These slow reads also rewrite the cache cells and tags for this mode and design.
	    		daily = getDailyBest(mode, design);
	    		weekly = getWeeklyBest(mode, design);
	    		alltime = getAllTimeBest(mode, design);
	    		
	    		// A missing daily best falls back to the weekly, a missing weekly to the all-time;
	    		// a design with no all-time best has no rows and is skipped.
	    		if(weekly == null){
	    			weekly = alltime;
	    		}
	    		if(daily == null){
	    			daily = weekly;
	    		}
	    		
	    		if(alltime==null || weekly==null || daily==null) continue;
	    		
		    	// Rows are kept by matching points, numSets and date together, so any other row
		    	// equal on all three to a best row also survives. Rows dated exactly at the cutoff
		    	// are kept, since only date < cutoff is deleted.
		    	try (PreparedStatement st = connection.prepareStatement("DELETE FROM Points WHERE NOT ((points = ? AND numSets = ? AND date = ?) OR (points = ? AND numSets = ? AND date = ?) OR (points = ? AND numSets = ? AND date = ?)) AND (mode = ?) AND(design = ?) AND(date < ?);");) {
					
					st.setInt(1, daily.points);
					st.setInt(2, daily.numSets);
					st.setLong(3, daily.date);
					st.setInt(4, weekly.points);
					st.setInt(5, weekly.numSets);
					st.setLong(6, weekly.date);
					st.setInt(7, alltime.points);
					st.setInt(8, alltime.numSets);
					st.setLong(9, alltime.date);
					st.setInt(10, mode);
					st.setInt(11, design);
					st.setLong(12, dateBefore100Games);
					
					st.executeUpdate();
		    	
				} catch (SQLException e) {
					e.printStackTrace();
				}
	    	}
			
			
	    }
	}
	
	/**
	 * Returns the date of the last row among the newest 100 of the mode: the 100th newest, or the
	 * oldest when fewer exist. Gives 0 when the mode has no rows or the query fails.
	 */
	private long getDateBefore100Games(int mode) {
		long ans = 0;

		try (PreparedStatement stmt = connection.prepareStatement("select date from Points WHERE mode = ? order by date desc limit 100;");) {
			stmt.setInt(1, mode);
			ResultSet result = stmt.executeQuery();
			if (!result.isBeforeFirst()){
				return 0;
			}
			while(result.next()){
				ans = result.getLong("date");
			}

		} catch (SQLException e) {
			System.out.println(e.getMessage());
			return 0;
		}

		return ans;
	}

	/**
	 * A -1 cell triggers getAllTimeBest, which always writes the cell (the best points or 0), so
	 * the cache is read at most once per cell.
	 */
	public int getAlltimeBestFast(int mode, int design){
		if(allTimeBestsCache[mode][design] == -1){
			getAllTimeBest(mode, design);
		}
		return Math.max(0, allTimeBestsCache[mode][design]);
	}

	public int getWeeklyBestFast(int mode, int design){
		// The read is repeated when now lies outside the week of the cached date, or the cell was
		// never read. That date is shared by every mode and design, so the read first marks every
		// cell of an outdated week unread.
		if(weeklyBestsCacheWeek == null || today().after(getWeekEndDate(weeklyBestsCacheWeek)) || today().before(getWeekStartDate(weeklyBestsCacheWeek)) || weeklyBestsCache[mode][design] == -1){
			getWeeklyBest(mode, design);
		}
		return Math.max(0, weeklyBestsCache[mode][design]);
	}

	/**
	 * Same as getWeeklyBestFast, with the day containing dailyBestsCacheDay in place of the week.
	 */
	public int getDailyBestFast(int mode, int design){
		if(dailyBestsCacheDay == null || today().after(getDayEndDate(dailyBestsCacheDay)) || today().before(getDayStartDate(dailyBestsCacheDay))|| dailyBestsCache[mode][design] == -1){
			getDailyBest(mode, design);
		}
		return Math.max(0, dailyBestsCache[mode][design]);
	}

	/**
	 * Reads every Points row into a list and, in passing, raises each all-time cell to the row's
	 * points. Weekly and daily cells are raised only for rows strictly inside the current week or
	 * day, and each such row's date becomes the tag. On SQLException the rows read so far are
	 * returned.
	 */
	private List<Data> getHighScores(){

		List<Data> result = new ArrayList<Data>();

		Statement stmt = null;
		try {
			stmt = connection.createStatement();
			try (ResultSet rs = stmt.executeQuery("select points, numSets, date, mode, design from Points;");) {
				while(rs.next()){
					Data data = new Data(rs.getInt("points"), rs.getInt("numSets"), rs.getLong("date"), rs.getInt("mode"), rs.getInt("design"));
					allTimeBestsCache[data.mode][data.design] = Math.max(allTimeBestsCache[data.mode][data.design], data.points);
					Date date = new Date(data.date);
					if(data.points > weeklyBestsCache[data.mode][data.design] && date.after(getWeekStartDate()) && date.before(getWeekEndDate())){
						weeklyBestsCache[data.mode][data.design] = data.points;
						weeklyBestsCacheWeek = date;
					}
					if(data.points > dailyBestsCache[data.mode][data.design] && date.after(getDayStartDate()) && date.before(getDayEndDate())){
						dailyBestsCache[data.mode][data.design] = data.points;
						dailyBestsCacheDay = date;
					}
					result.add(data);
				}
			}
			finally {
				// The statement is outside the try-with-resources, so it is closed here by hand.
				if(stmt != null){
					stmt.close();
				}
			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
		return result;
	}

	/**
	 * Non-positive scores are ignored. After the insert, a cell equals points when the game
	 * matched or beat what the cell held. With a daily cell of 40, a game of 40 or 55 is
	 * submitted; 30 is not, unless another range's cell equals 30.
	 */
	public void addHighscore(int points, int numSets, int mode, int design, Activity activity){
		if(points <= 0) return;
		addHighscoreToPoints(points, numSets, mode, design);
		adaptStatistics(numSets);
		
		if(dailyBestsCache[mode][design] == points || weeklyBestsCache[mode][design] == points || allTimeBestsCache[mode][design] == points){
			submitScoreToLeaderboard(mode, points, activity);
		}

	}

	/**
	 * Stale cells are reset first so the max below cannot keep a past week's or day's best. The
	 * caches are raised and both tags set to now only after executeUpdate succeeds.
	 */
	private void addHighscoreToPoints(int points, int numSets, int mode, int design) {
		clearOutdatedCaches();
		try (PreparedStatement stmt = connection.prepareStatement("insert into Points (points, numSets, date, mode, design) VALUES (?,?,?,?,?);");) {
			stmt.setInt(1, points);
			stmt.setInt(2, numSets);
			stmt.setLong(3, today().getTime());
			stmt.setInt(4, mode);
			stmt.setInt(5, design);
			stmt.executeUpdate();
			allTimeBestsCache[mode][design] = Math.max(allTimeBestsCache[mode][design], points);
			weeklyBestsCache[mode][design] = Math.max(weeklyBestsCache[mode][design], points);
			dailyBestsCache[mode][design] = Math.max(dailyBestsCache[mode][design], points);
			weeklyBestsCacheWeek = today();
			dailyBestsCacheDay = today();
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * A -1 from either getter (no row or a failed query) skips the update. The row is rewritten by
	 * deleting all rows and inserting one: 12 sets over 3 games plus a game with 5 sets gives 17
	 * and 4.
	 */
	private void adaptStatistics(int numSets) {
		int curSets = getTotalNumberOfSetsFound();
		int curGames = getNumberOfGames();
		Log.d("NumSetsSoFar: ", curSets+" new sets: "+numSets);
		Log.d("NumGamesSoFar: ", curGames+" new games: "+curGames+"1");
		
		if(curSets >= 0 && curGames >= 0){
			++curGames;
			curSets += numSets;
			
			try (PreparedStatement stmt = connection.prepareStatement("delete from Statistics;");) {				
				stmt.executeUpdate();
			} catch (SQLException e) {
				System.out.println(e.getMessage());
			}
			
			try (PreparedStatement stmt = connection.prepareStatement("insert into Statistics (numSets, numGames) VALUES (?,?);");) {
				stmt.setInt(1, curSets);
				stmt.setInt(2, curGames);
				stmt.executeUpdate();
			} catch (SQLException e) {
				System.out.println(e.getMessage());
			}
		}

	}

	
	public void submitScoreToLeaderboard(int mode, int points, Activity activity){
		// The sign-in check is asynchronous; everything below runs in its completion listener, and
		// the result is also stored in Constants.IS_AUTHENTICATED.
		PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(task -> {
			   boolean isAuthenticated =
			       (task.isSuccessful() && task.getResult().isAuthenticated());
			   
			   Constants.IS_AUTHENTICATED = isAuthenticated;
			   
				   Log.d("SQLController", "submit score "+points+" to leader board " +mode+" isAuthenticated "+isAuthenticated);
				   Log.d("SQLController", "highscore pending: " +Constants.HIGHSCORE_PENDING[mode]);	
				   
					int score;
					
				   // a pending highscore is resubmitted as the best all-time score
				   if(Constants.HIGHSCORE_PENDING[mode]){
					   score = getBestHighscore(2, mode);
				   }else{
					   score = points;
				   }

				   // Nothing worth submitting, so the pending flag is cleared in memory and in
				   // preferences, and the method stops.
				   if(score <= 0){
					   Constants.HIGHSCORE_PENDING[mode] = false;
					   SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
					   editor.putBoolean(Constants.getPendingHighscoreKeyString(mode, activity.getResources()), false).commit();
					   return;
				   }else if(getBestHighscore(2, mode)==score){
					   SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
					   editor.putBoolean(Constants.getPendingHighscoreKeyString(mode, activity.getResources()), true).commit();
					   
					   Constants.HIGHSCORE_PENDING[mode] = true;
				   }

				   // When not signed in, the pending flag stays set for a later call.
				   if(isAuthenticated){
					   final String leaderBoardId = Constants.getLeaderBoardString(mode, activity.getResources());
					   // Shared with the task and its listeners, which run on other threads.
					   final AtomicBoolean success = new AtomicBoolean(false);
					   LeaderboardsClient leaderboardsClient = PlayGames.getLeaderboardsClient(activity);
					   // The retry loop blocks on sleep, so it gets its own thread instead of the
					   // listener's.
					   Thread thread = new Thread(new SubmitScoreTask(success, leaderboardsClient, leaderBoardId, score, activity, mode));
					   thread.start();
				   }
		   });
	}
	
	/**
	 * If closing throws, the RuntimeException leaves instance set; otherwise the next getInstance
	 * builds a new connection.
	 */
	public void close(){
		if(connection != null){
			try {
				connection.close();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
		instance = null;
	}

	/**
	 * Takes the top row by points for the mode and design. The cell gets its points, or 0 when
	 * there is no row or the query fails, so it never stays -1. Which row wins among equal points
	 * is not fixed by the query.
	 */
	public Data getAllTimeBest(int mode, int design) {
		Log.w("getAllTimeBest", "slow reading");
		Data ret = null;
		try (PreparedStatement stmt = connection.prepareStatement("select points, numSets, date from Points WHERE mode = ? and design = ? order by points desc limit 1;");) {
			stmt.setInt(1, mode);
			stmt.setInt(2, design);
			ResultSet result = stmt.executeQuery();
			if(result.next()){
				ret = new Data(result.getInt("points"), result.getInt("numSets"), result.getLong("date"), mode, design);
				allTimeBestsCache[mode][design] = ret.points;
				return ret;
			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
		allTimeBestsCache[mode][design] = 0;
		return null;
	}

	/**
	 * Range 0 is daily, 1 weekly, 2 all-time, each the larger over designs 0 and 1 only; any other
	 * range gives -1.
	 */
	public int getBestHighscore(int range, int mode) {
		switch(range){
		case 0:
			return Math.max(getDailyBestFast(mode, 0), getDailyBestFast(mode, 1));
		case 1:
			return Math.max(getWeeklyBestFast(mode, 0), getWeeklyBestFast(mode, 1));
		case 2:
			return Math.max(getAlltimeBestFast(mode, 0), getAlltimeBestFast(mode, 1));
		}
		return -1;
	}

	/**
	 * The query bounds run from Monday 00:00:00.000 to Sunday 23:59:59.999 of the current week in
	 * the default time zone, both inclusive. The tag becomes the found row's date, or now when
	 * there is none.
	 */
	public Data getWeeklyBest(int mode, int design) {
		Log.w("getWeeklyBest", "slow reading");
		// Outdated cells are reset first; the tag written below would otherwise mark other cells
		// from a past week as current.
		clearOutdatedCaches();
		Data ret = null;
		try (PreparedStatement stmt = connection.prepareStatement("select points, numSets, date from Points WHERE mode = ? and design = ? and date >= ? and date <= ? order by points desc limit 1;");) {
			stmt.setInt(1, mode);
			stmt.setInt(2, design);
			stmt.setLong(3, getWeekStartDate().getTime());
			stmt.setLong(4, getWeekEndDate().getTime());
			ResultSet result = stmt.executeQuery();
			if(result.next()){
				ret = new Data(result.getInt("points"), result.getInt("numSets"), result.getLong("date"), mode, design);
				weeklyBestsCache[mode][design] = ret.points;
				weeklyBestsCacheWeek = new Date(ret.date);
				return ret;
			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
		weeklyBestsCache[mode][design] = 0;
		weeklyBestsCacheWeek = today();
		return null;
	}


	/**
	 * Once now lies outside the week or day that the shared date tags, every cell of that cache
	 * goes back to -1, so no cell keeps the best of a past week or day.
	 */
	private void clearOutdatedCaches(){
		// A null tag means nothing has been cached yet, so neither flag is raised.
		boolean newWeek = weeklyBestsCacheWeek != null && (today().after(getWeekEndDate(weeklyBestsCacheWeek)) || today().before(getWeekStartDate(weeklyBestsCacheWeek)));
		boolean newDay = dailyBestsCacheDay != null && (today().after(getDayEndDate(dailyBestsCacheDay)) || today().before(getDayStartDate(dailyBestsCacheDay)));
		for(int i = 0; i<weeklyBestsCache.length; ++i){
			for(int j = 0; j<weeklyBestsCache[0].length; ++j){
				if(newWeek) weeklyBestsCache[i][j] = -1;
				if(newDay) dailyBestsCache[i][j] = -1;
			}
		}
	}

	/**
	 * Same as getWeeklyBest with the bounds of the current day.
	 */
	public Data getDailyBest(int mode, int design) {
		Log.w("getDailyBest", "slow reading");
		clearOutdatedCaches();
		Data ret = null;
		try (PreparedStatement stmt = connection.prepareStatement("select points, numSets, date from Points WHERE mode = ? and design = ? and date >= ? and date <= ? order by points desc limit 1;");) {
			stmt.setInt(1, mode);
			stmt.setInt(2, design);
			stmt.setLong(3, getDayStartDate().getTime());
			stmt.setLong(4, getDayEndDate().getTime());
			ResultSet result = stmt.executeQuery();
			if(result.next()){
				ret = new Data(result.getInt("points"), result.getInt("numSets"), result.getLong("date"), mode, design);
				dailyBestsCache[mode][design] = ret.points;
				dailyBestsCacheDay = new Date(ret.date);
				return ret;
			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
		dailyBestsCache[mode][design] = 0;
		dailyBestsCacheDay = today();
		return null;
	}


	/**
	 * Same calendar day at 23:59:59.999 in the default time zone.
	 */
	private static Date getDayEndDate(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);  
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime();
	}

	private static Date getDayEndDate(){
		return getDayEndDate(today());
	}

	private static Date getDayStartDate(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);  
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static Date getDayStartDate(){
		return getDayStartDate(today());
	}

	/**
	 * Walks back one day at a time until Monday, then sets midnight; a Monday maps to itself.
	 * Thursday 14:00 becomes Monday 00:00:00.000 of that week.
	 */
	private static Date getWeekStartDate(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);  
		while(cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
			cal.add(Calendar.DATE, -1);
		}
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * The current instant, not midnight.
	 */
	private static Date today(){
		return Calendar.getInstance().getTime();
	}

	private static Date getWeekEndDate(){
		return getWeekEndDate(today());
	}


	private static Date getWeekStartDate(){
		return getWeekStartDate(today());
	}

	/**
	 * Monday steps to Tuesday, walks to next Monday, then backs up to Sunday 23:59:59.999; a
	 * Wednesday reaches the same Sunday.
	 */
	private static Date getWeekEndDate(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY){  //if monday, step past it so the next monday is found
			cal.add(Calendar.DATE, 1);
		}
		while(cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
			cal.add(Calendar.DATE, 1);
		}
		cal.add(Calendar.DATE, -1); //don't count next monday
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		return cal.getTime();
	}
	
	public void deleteSavedGame(){
		try (Statement stmt = connection.createStatement();) {
			stmt.execute("delete from Backup;");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Base64-decodes, then reads one Java-serialized object; null input gives null. Inverse of
	 * toString below.
	 */
	private static Object fromString(byte [] s ) throws IOException,
      ClassNotFoundException {
	Object o = null;
	if(s!= null){
        byte [] data = Base64.decode(s,Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(
                                        new ByteArrayInputStream(  data ) );
        o  = ois.readObject();
        ois.close();
    }
    return o;
  }    
	
	/**
	 * Serializes the object, then Base64-encodes the bytes; null gives null.
	 */
	private static byte[] toString(Serializable o) throws IOException {
		    if(o == null){
		    	return null;
		    }
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream( baos );
		    oos.writeObject( o );
		    oos.close();
		    return Base64.encode(baos.toByteArray(),Base64.DEFAULT); 
		}
	    
	/**
	 * Deletes first so the table holds at most the newest board. If serialization fails after the
	 * delete, no board is saved.
	 */
	public void saveGame(Board board) {
		//delete last game
		try (Statement stmt = connection.createStatement();) {
			stmt.execute("delete from Backup;");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try (PreparedStatement stmt = connection.prepareStatement("insert into Backup (id, class) VALUES (?,?);");) {
			stmt.setInt(1, 0); //only one backup at the same time
			stmt.setBytes(2, toString(board));
			stmt.executeUpdate();
		} catch (SQLException | IOException e) {
			e.printStackTrace();
		}
	}
	    
    /**
     * Rows with id 0 are deserialized, and the last one read wins. Returns null when there is no
     * such row or on any SQL, I/O or class failure.
     */
    public Board restoreGame(){
    	Board rejoinedBoard = null;
		try (	Statement stmt = connection.createStatement();
				ResultSet rs = stmt.executeQuery("select * from Backup;");) {
			while(rs.next()){
				int id = rs.getInt("id");
				byte [] blob = rs.getBytes("class");

				switch(id){
				case 0: rejoinedBoard = (Board) fromString(blob);
				}
			}
		} catch (SQLException | IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		
		return rejoinedBoard;
    }
    

	/**
	 * Reads the first Statistics row; -1 when there is none or the query fails, which
	 * adaptStatistics treats as unusable.
	 */
	public int getTotalNumberOfSetsFound() {
		try (PreparedStatement stmt = connection.prepareStatement("select numSets from Statistics;");) {
			ResultSet rs = stmt.executeQuery();
			if(rs.next()){
				Log.d("getTotalNumberOfSetsFou", ""+rs.toString()+"numSets: "+rs.getInt("numSets"));
				return rs.getInt("numSets");
			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
		return -1;
		
	}
	
	/**
	 * Sums numSets over the newest numberOfGames rows of the mode: 0 with no rows, -1 if the query
	 * fails.
	 */
	public int getNumberOfSetsFoundInLastGames(int numberOfGames, int mode){
		int ret = 0;
		
		try (PreparedStatement stmt = connection.prepareStatement("select numSets from Points WHERE mode = ? order by date desc limit " + numberOfGames + ";");) {
			stmt.setInt(1, mode);
			ResultSet result = stmt.executeQuery();

			while(result.next()){
				ret += result.getInt("numSets");
			}

		} catch (SQLException e) {
			System.out.println(e.getMessage());
			return -1;
		}

		return ret;
	}
	
	/**
	 * Same pattern as getTotalNumberOfSetsFound, with -1 for no row or a failed query.
	 */
	public int getNumberOfGames(){
		try (PreparedStatement stmt = connection.prepareStatement("select numGames from Statistics;");) {
			ResultSet rs = stmt.executeQuery();
			if(rs.next()){
				return rs.getInt("numGames");
			}
		} catch (SQLException e) {
			System.out.println(e.getMessage());
		}
		return -1;
	}

	/**
	 * Runs on its own thread until a success listener sets success. Each pass sends a new
	 * submission without waiting for the last one, so several can be in flight.
	 */
	static class SubmitScoreTask implements Runnable {
		/**
		 * Shared with SubmitScoreSuccessListener, which sets it; it is the loop's only exit.
		 */
		final AtomicBoolean success;
		final LeaderboardsClient leaderboardsClient;
		final String leaderBoardId;
		final int scoreToSubmit;
		final Activity activity;
		final int mode;
		SubmitScoreTask(AtomicBoolean success, LeaderboardsClient leaderboardsClient, String leaderBoardId, int scoreToSubmit, Activity activity, int mode){
			this.success = success;
			this.leaderboardsClient = leaderboardsClient;
			this.leaderBoardId = leaderBoardId;
			this.scoreToSubmit = scoreToSubmit;
			this.activity = activity;
			this.mode = mode;
		}
		@Override
		public void run() {
			// retry every five seconds until a submission succeeds
			while(!success.get()){
				// Each listener gets this task so it can reach success, activity, mode and the
				// score.
				leaderboardsClient.submitScoreImmediate(leaderBoardId, scoreToSubmit)
				.addOnSuccessListener(new SubmitScoreSuccessListener(this))
				.addOnFailureListener(new SubmitScoreFailureListener(this));
				try {
					// An interrupt only cuts this sleep short; the loop still runs until success
					// is set.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Leaves success as it is, so the retry loop submits again after its sleep unless another
	 * submission has succeeded meanwhile.
	 */
	static class SubmitScoreFailureListener implements OnFailureListener {
		final SubmitScoreTask task;
		SubmitScoreFailureListener(SubmitScoreTask task){this.task = task;}
	
		@Override
		public void onFailure(Exception e) {
			// Only logs; an exception here does not end the retry loop.
			Log.d("SQLController", "submitting score failure"+e);
			Log.d("SQLController", "highscore pending: " +task.scoreToSubmit);
		}
	}

	/**
	 * Sets success to stop the retry loop, then toasts the widest range where the score is a new
	 * global best. Indices 2, 1 and 0 are the all-time, weekly and daily time spans. Last, it
	 * clears the pending flag in preferences and memory.
	 */
	static class SubmitScoreSuccessListener implements OnSuccessListener<ScoreSubmissionData>{
		final SubmitScoreTask task;
		SubmitScoreSuccessListener(SubmitScoreTask task){this.task = task;}
		@Override
		public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
			Log.d("SQLController", "submitted score " + task.scoreToSubmit);
			task.success.set(true);
			if(scoreSubmissionData.getScoreResult(2).newBest){
				Toaster.getInstance().toast(task.activity, Constants.GLOBAL_ALLTIME_BEST_STRING, Toast.LENGTH_LONG);
			}else if(scoreSubmissionData.getScoreResult(1).newBest){
				Toaster.getInstance().toast(task.activity, Constants.GLOBAL_WEEKLY_BEST_STRING, Toast.LENGTH_LONG);
			}else if(scoreSubmissionData.getScoreResult(0).newBest){
				Toaster.getInstance().toast(task.activity, Constants.GLOBAL_DAILY_BEST_STRING, Toast.LENGTH_LONG);
			}
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(task.activity).edit();
			editor.putBoolean(Constants.getPendingHighscoreKeyString(task.mode, task.activity.getResources()), false).commit();
			Constants.HIGHSCORE_PENDING[task.mode] = false;
		}
	}
}
