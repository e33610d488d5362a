/*
 * Stores RC car setups in SQLite as chassis rows and setup rows, where each revision points back
 * to its base setup through baseid and a base row holds -1. Comments and images hang off setup
 * ids, and notes stand alone. A setup's current state is rebuilt by reading its base and revisions
 * in time order and laying each over the last; history lists and deletes use the same
 * base-to-revision link. The whole database can be written out as text and read back in, which
 * replaces every row. Static helpers cover images, dates, pixel sizes, launching apps and a reload
 * flag shared between screens.
 */
package ru.velrevan.rcsetup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SetupDatabase extends SQLiteOpenHelper {

    /**
     * Created on the first call to getDatabase and kept for as long as the process lives.
     */
    private static SetupDatabase database;
    // Set when a comment or a revision changed, so the history screen reloads when it resumes
    private static boolean reloadPending;
    // The history row to show again after that reload
    private static int pendingPosition;

    /**
     * The one instance that every screen shares.
     */
    public static synchronized SetupDatabase getDatabase(Context context) {
        if (database == null) {
            // The application context is held so that the shared instance does not keep one
            // screen's context alive.
            database = new SetupDatabase(context.getApplicationContext());
        }
        return database;
    }

    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(timestamp));
    }

    public static int dpToPx(int dp) {
        // Scales by the system display density; for example, 8 dp at density 2.75 gives
        // round(22.0) = 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Shows the image file scaled down to about sizePx; false when it can't be read.
     */
    public static boolean loadImage(String path, ImageView view, int sizePx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height and does not allocate pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample factor is the shorter side divided by the target, and never less than 1. A
        // 4000 x 3000 image with sizePx 500 gives 3000 / 500 = 6, which BitmapFactory rounds down
        // to the power of two 4, so it decodes at 1000 x 750. An unreadable file leaves both
        // bounds at -1, so the factor becomes 1 and the second decode returns null. sizePx must be
        // above zero because it is a divisor.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / sizePx);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return false;
        view.setImageBitmap(bitmap);
        return true;
    }

    /**
     * The file path of a picked image: a file Uri's own path, or MediaStore's data column.
     */
    public static String getImagePath(Context context, Uri uri) {
        // A file Uri already carries the path. Any other Uri is looked up through MediaStore's
        // DATA column, which gives null when the provider returns no cursor or no row.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    /**
     * Stored with each image as its device id: this device's image folder, where CachedImage
     * also caches downloaded images.
     */
    public static String getImageDir(Context context) {
        return Environment.getExternalStorageDirectory().toString() + "/RCSetup";
    }

    /**
     * Starts the app when it is installed.
     */
    public static void openApp(Activity activity, String packageName) {
        // The launch intent is null when no such package is installed, and in that case nothing is
        // started.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) activity.startActivity(intent);
    }

    public static void sendThanks(Context context, String link) {
        // Hands the link to whichever app handles ACTION_VIEW for it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void setReloadPending(boolean pending) {
        reloadPending = pending;
    }

    public static boolean isReloadPending() {
        return reloadPending;
    }

    public static void setPendingPosition(int position) {
        pendingPosition = position;
    }

    public static int getPendingPosition() {
        return pendingPosition;
    }
    
	public SetupDatabase(Context context) {
        // Version 6 is compared with the stored version on first open: a new database runs
        // onCreate, and an older one runs onUpgrade with its old version.
        super(context, "rcsetupDB", null, 6);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
    	// Every table has an autoincrement integer id as column 0, and the readers below rely on
    	// that.
    	db.execSQL("CREATE TABLE chassis ("
    			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ "title TEXT)");
    	
    	// Column order matters because readers use fixed indices, with datetime at 3 and baseid at
    	// 65. A column inserted before baseid would shift what getLastSetup and getSetupHistory
    	// read. baseid holds -1 for a base setup and the base setup's id for each of its
    	// revisions.
    	db.execSQL("CREATE TABLE rcsetup ("
    			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "chassis INTEGER, "
				+ "title TEXT, "
				+ "datetime INTEGER, "
				+ "drive TEXT, "
				+ "csratio TEXT, "
				+ "fdrratiofront TEXT, "
				+ "fdrratiorear TEXT, "
				+ "spur TEXT, "
				+ "pinion TEXT, "
				+ "gears TEXT, "
				+ "wheelbase TEXT, "
				+ "turnangle TEXT, "
				+ "castor TEXT, "
				+ "kpi TEXT, "
				+ "body TEXT, "
				+ "mods TEXT, "
				+ "damperfront TEXT, "
				+ "damperrear TEXT, "
				+ "springfront TEXT, "
				+ "springrear TEXT, "
				+ "oilfront TEXT, "
				+ "oilrear TEXT, "
				+ "ringturnfront TEXT, "
				+ "ringturnrear TEXT, "
				+ "mountholesfront TEXT, "
				+ "mountholesrear TEXT, "
				+ "clearancefront TEXT, "
				+ "clearancerear TEXT, "
				+ "dropfront TEXT, "
				+ "droprear TEXT, "
				+ "stabfront TEXT, "
				+ "stabrear TEXT, "
				+ "tyresfront TEXT, "
				+ "tyresrear TEXT, "
				+ "rimfront TEXT, "
				+ "rimrear TEXT, "
				+ "camberfront TEXT, "
				+ "camberrear TEXT, "
				+ "toefront TEXT, "
				+ "toerear TEXT, "
				+ "axlefront TEXT, "
				+ "axlerear TEXT, "
				+ "shaftfront TEXT, "
				+ "shaftrear TEXT, "
				+ "esc TEXT, "
				+ "servo TEXT, "
                + "appa TEXT, "
				+ "esettings TEXT, "
				+ "akkerman TEXT, "
				+ "weights TEXT, "
				+ "scrubradius TEXT, "
				+ "lowerarmfront TEXT, "
				+ "lowerarmrear TEXT, "
				+ "upperarmfront TEXT, "
				+ "upperarmrear TEXT, "
				+ "knucklefront TEXT, "
				+ "knucklerear TEXT, "
				+ "gaugefront TEXT, "
				+ "gaugerear TEXT, "
				+ "hubfront TEXT, "
				+ "hubrear TEXT, "
				+ "steering TEXT, "
				+ "hopupparts TEXT, "
				+ "gyro TEXT, "
				+ "baseid INTEGER, "
				+ "FOREIGN KEY(chassis) REFERENCES chassis(id) ON UPDATE CASCADE)");
    	 
    	// The column order matches the constructor arguments in getComments, getComment and
    	// getLastComment, which read indices 0 to 7.
    	db.execSQL("CREATE TABLE comment ("
    			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ "rcsetup INTEGER, "
    			+ "datetime INTEGER, "
    			+ "track TEXT, "
    			+ "trackcondition TEXT, "
    			+ "description TEXT, "
    			+ "todo TEXT, "
    			+ "mark TEXT, "
    			+ "FOREIGN KEY(rcsetup) REFERENCES rcsetup(id) ON UPDATE CASCADE)");
    	
    	// The image and note tables are built by helper methods so that onUpgrade can add them to
    	// older databases.
    	createImageTable(db);
    	
    	createNoteTable(db);
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// Version 4 lacks the image and note tables and version 5 lacks only the note table. Any
    	// other old version drops all data and rebuilds every table.
    	if(oldVersion == 4){
    		createImageTable(db);
    		createNoteTable(db);
    	}
    	else if(oldVersion == 5){
    		createNoteTable(db);
    	}
    	else {
	    	// Drop old tables
	    	db.execSQL("DROP TABLE IF EXISTS chassis");
	    	db.execSQL("DROP TABLE IF EXISTS rcsetup");
	    	db.execSQL("DROP TABLE IF EXISTS comment");
            db.execSQL("DROP TABLE IF EXISTS image");
            db.execSQL("DROP TABLE IF EXISTS note");
	 
	        // Create new ones
	        onCreate(db);
    	}
    }
 
    public long insertChassis(String title) {
    	long id = -1;
    	// A null or empty title never opens the database and returns -1, the same value that
    	// insert returns on failure.
    	if(title != null && !title.equals("")) {
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	
	    	// Cтроим запись для вставки в БД
	    	ContentValues cv = new ContentValues();
	        cv.put("title", title);
	        
	        // Вставить запись в БД
	        id = db.insert("chassis", null, cv);
	        db.close();
    	}
        
        return id;
    }
    
    public ContentValues toValues(Setup rcsetup) {
        ContentValues cv = new ContentValues();
        // id is left out, so an insert gets a fresh autoincrement id and an update keeps the row's
        // id. Every other rcsetup column is written, so updateSetup overwrites the whole row.
        cv.put("baseid", rcsetup.getParentId());
        cv.put("chassis", rcsetup.getChassisId());
        cv.put("title", rcsetup.getName());
        cv.put("datetime", rcsetup.getDate());
        cv.put("drive", rcsetup.getDriveType());
        cv.put("csratio", rcsetup.getCsRatio());
        cv.put("fdrratiofront", rcsetup.getFdrFront());
        cv.put("fdrratiorear", rcsetup.getFdrRear());
        cv.put("spur", rcsetup.getSpur());
        cv.put("pinion", rcsetup.getPinion());
        cv.put("gears", rcsetup.getGears());
        cv.put("wheelbase", rcsetup.getWheelbase());
        cv.put("turnangle", rcsetup.getTurnAngle());
        cv.put("akkerman", rcsetup.getAkkerman());
        cv.put("castor", rcsetup.getCastor());
        cv.put("kpi", rcsetup.getKpi());
        cv.put("weights", rcsetup.getWeights());
        cv.put("body", rcsetup.getBody());
        cv.put("mods", rcsetup.getMods());
        cv.put("damperfront", rcsetup.getDamperFront());
        cv.put("damperrear", rcsetup.getDamperRear());
        cv.put("springfront", rcsetup.getSpringFront());
        cv.put("springrear", rcsetup.getSpringRear());
        cv.put("oilfront", rcsetup.getOilFront());
        cv.put("oilrear", rcsetup.getOilRear());
        cv.put("ringturnfront", rcsetup.getRingTurnFront());
        cv.put("ringturnrear", rcsetup.getRingTurnRear());
        cv.put("mountholesfront", rcsetup.getMountHolesFront());
        cv.put("mountholesrear", rcsetup.getMountHolesRear());
        cv.put("clearancefront", rcsetup.getClearanceFront());
        cv.put("clearancerear", rcsetup.getClearanceRear());
        cv.put("dropfront", rcsetup.getDropFront());
        cv.put("droprear", rcsetup.getDropRear());
        cv.put("stabfront", rcsetup.getStabFront());
        cv.put("stabrear", rcsetup.getStabRear());
        cv.put("tyresfront", rcsetup.getTyresFront());
        cv.put("tyresrear", rcsetup.getTyresRear());
        cv.put("rimfront", rcsetup.getRimFront());
        cv.put("rimrear", rcsetup.getRimRear());
        cv.put("camberfront", rcsetup.getCamberFront());
        cv.put("camberrear", rcsetup.getCamberRear());
        cv.put("toefront", rcsetup.getToeFront());
        cv.put("toerear", rcsetup.getToeRear());
        cv.put("axlefront", rcsetup.getAxleFront());
        cv.put("axlerear", rcsetup.getAxleRear());
        cv.put("shaftfront", rcsetup.getShaftFront());
        cv.put("shaftrear", rcsetup.getShaftRear());
        cv.put("esc", rcsetup.getEsc());
        cv.put("servo", rcsetup.getServo());
        cv.put("appa", rcsetup.getAppa());
        cv.put("esettings", rcsetup.getEsettings());
        cv.put("scrubradius", rcsetup.getScrubRadius());
        cv.put("lowerarmfront", rcsetup.getLowerArmFront());
        cv.put("lowerarmrear", rcsetup.getLowerArmRear());
        cv.put("upperarmfront", rcsetup.getUpperArmFront());
        cv.put("upperarmrear", rcsetup.getUpperArmRear());
        cv.put("knucklefront", rcsetup.getKnuckleFront());
        cv.put("knucklerear", rcsetup.getKnuckleRear());
        cv.put("gaugefront", rcsetup.getGaugeFront());
        cv.put("gaugerear", rcsetup.getGaugeRear());
        cv.put("hubfront", rcsetup.getHubFront());
        cv.put("hubrear", rcsetup.getHubRear());
        cv.put("steering", rcsetup.getSteering());
        cv.put("hopupparts", rcsetup.getHopupParts());
        cv.put("gyro", rcsetup.getGyro());
        
        return cv;
    }
    
    public String exportData(){
		SQLiteDatabase db = this.getReadableDatabase();
		StringBuilder b = new StringBuilder();
        
        // Each row is written as the table name followed by every column value in table order,
        // joined by ";;" and ended by "%%", with SQL NULL written as the text null. For example,
        // chassis id 3 titled Buggy becomes chassis;;3;;Buggy%%. Parent tables come first, so
        // importData inserts chassis before the setups, comments and images that refer to them.
        appendTable(db, b, "chassis");
        appendTable(db, b, "rcsetup");
        appendTable(db, b, "comment");
        appendTable(db, b, "image");
        appendTable(db, b, "note");

        db.close();
        
        return b.toString();
    }

    public ChassisList getChassisList(Context context) {
		ChassisList list = new ChassisList(context);
		SQLiteDatabase db = this.getReadableDatabase();

		// The left join keeps chassis that have no setups: their count is 0 and their date is
		// NULL, which sorts last under desc. The count includes only base setups (baseid -1),
		// while the date is the newest of any setup or revision on that chassis.
		String query = "select c.id, c.title, count(case r.baseid when -1 then 1 else null end), max(r.datetime) as date from chassis c " + 
				"left join rcsetup r on c.id = r.chassis " + 
				"group by c.id " + 
				"order by date desc";		
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor != null && cursor.moveToFirst()) do {
			list.addItem(cursor.getInt(0), cursor.getString(1), cursor.getInt(2));
		} while (cursor.moveToNext());
		else {
			// With no chassis at all, the list gets one placeholder item with id -1 and the
			// addnewchassis text.
			list.addItem(-1, context.getResources().getString(R.string.addnewchassis), 0);
		}
		cursor.close();
		db.close();
		
		return list;
    }

    protected void clearAll(){
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	// Empties all five tables but keeps their schema.
    	db.delete("chassis", null, null);
    	db.delete("rcsetup", null, null);
    	db.delete("comment", null, null);
        db.delete("image", null, null);
        db.delete("note", null, null);

        db.close();
    }

    public void importData(String data){
    	// The import replaces everything: all rows are deleted before any row is read, so a failed
    	// import leaves only the rows that did insert.
    	clearAll();
    	
    	// Java's split drops the trailing empty piece after the last "%%", and importRow skips any
    	// empty piece that is left, such as the one from an empty string.
    	String[] rows = data.split("%%");
    	for( int i = 0; i < rows.length; i++ ){
    		importRow(rows[i]);
    	}
    }

    protected void importRow(String row){
    	if(row != null && !row.equals("")){
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	
	    	try{
		    	String[] cols = row.split(";;");
		    	
		    	String tableName = cols[0];
		        // The table name comes from imported text, so it is quoted as an identifier
		        Cursor c = db.rawQuery("SELECT * FROM \"" + tableName.replace("\"", "\"\"") + "\" LIMIT 1", null);
		        String[] columnNames = c.getColumnNames();
		        c.close();
		        
		        ContentValues cv = new ContentValues();
		        // Values map to columns by position, with cols[1] going to the table's first
		        // column, so the text must list columns in the current table's order. A row with
		        // more values than columns throws and is skipped.
		        for( int i = 1; i < cols.length; i++ ){
		        	String value = cols[i];
		        	String column = columnNames[i - 1];
		        	// Turns the text null written by appendTable back into SQL NULL.
		        	if(value.equals("null")) value = null;
		        	cv.put(column, value);
		        }
		        // Ids come from the text as well, so imported rows keep the ids that other tables
		        // refer to.
		        db.insert(tableName, null, cv);
	    	}
	    	catch(Exception e){
	    		// A failing row is logged and skipped, and the rows around it are still imported,
	    		// since each row is handled on its own.
	    		e.printStackTrace();
	    	}
	        
	        db.close();
    	}
    }
    
    protected void appendTable(SQLiteDatabase db, StringBuilder b, String table){
		// Rows are read in id order. The database stays open here because the caller closes it
		// after all the tables are done.
		Cursor cursor = db.query(table, null, null, null, null, null, "id", null);
		if (cursor != null && cursor.moveToFirst()) do {
			b.append(table).append(";;");
			int columns = cursor.getColumnCount();
			for(int i = 0; i < columns; i++ ){
				String value = cursor.getString(i);
				if(value == null) value = "null";
				b.append(value);
				// The separator goes between values, and the row terminator goes after the last
				// value.
				if( i < (columns - 1) ) b.append(";;");
				else b.append("%%");
			}
        } while (cursor.moveToNext());
        cursor.close();
    }
    
    public boolean insertSetup(Setup rcsetup, boolean setId) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	
        long rowId = db.insert("rcsetup", null, toValues(rcsetup));
        db.close();

        // True only when the insert succeeded; reading back the id does not change the result.
        boolean res = (rowId >= 0);
        
        if(setId && res){
        	// Reads back the id column of the row whose rowid the insert returned, and stores it
        	// on the Setup.
        	db = this.getReadableDatabase();
	        Cursor cursor = db.query("rcsetup", null, "rowid = " + String.valueOf(rowId), null, null, null, null, null);
	        if (cursor != null && cursor.moveToFirst()) {
	            rcsetup.setId(cursor.getInt(0));
	        }
	        cursor.close();
	        db.close();
        }
        
        return res;
    }

    public boolean updateSetup(Setup rcsetup) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rewrites every column of that row from the Setup, as built by toValues.
        long rowId = db.update("rcsetup", toValues(rcsetup), "id = " + String.valueOf(rcsetup.getId()), null);
        db.close();

        return (rowId >= 0);
    }
    
    public boolean updateSetupTitle(int setup, String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        
        long rowId = db.update("rcsetup", cv, "id = " + String.valueOf(setup), null);
        db.close();

        // update returns the number of rows changed, so false here means no setup has that id.
        return (rowId > 0);
    }
    
    public boolean updateChassisTitle(int chassis, String title) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        
        long rowId = db.update("chassis", cv, "id = " + String.valueOf(chassis), null);
        db.close();

        return (rowId > 0);
    }

    public boolean deleteChassis(int chassis){
    	SQLiteDatabase db = this.getWritableDatabase();
    	String ch = String.valueOf(chassis);
        
    	// Comments and images point at setups, not at the chassis, so they are found through the
    	// chassis's setup ids. This must happen before those setups are deleted, or the subquery
    	// would no longer find them.
    	db.delete("comment", "rcsetup in (select id from rcsetup where chassis = " + ch + ")", null);
        db.delete("image", "rcsetup in (select id from rcsetup where chassis = " + ch + ")", null);
    	db.delete("rcsetup", "chassis = " + ch, null);
    	
    	// The result reports only whether the chassis row itself existed. Notes are not tied to a
    	// chassis, so they are kept.
    	long rowId = db.delete("chassis", "id = " + ch, null);
        db.close();

        return (rowId > 0);
    }
    
    public boolean deleteSetup(int setup){
    	// where is a bracketed id list such as (5,8,9) for base 5 and its revisions 8 and 9, and
    	// it is reused in all three deletes.
    	String where = getDescendantIds(setup);
    	
	    SQLiteDatabase db = this.getWritableDatabase();
    	db.delete("comment", "rcsetup in " + where, null);
        db.delete("image", "rcsetup in " + where, null);

        long rowId = db.delete("rcsetup", "id in " + where, null);
        db.close();

        return (rowId > 0);
    }

    public boolean deleteComment(int id){
    	SQLiteDatabase db = this.getWritableDatabase();
    	long rowId = db.delete("comment", "id = " + String.valueOf(id), null);
        db.close();

        return (rowId > 0);
    }

    public boolean deleteNote(int id){
    	SQLiteDatabase db = this.getWritableDatabase();

    	long rowId = db.delete("note", "id = " + String.valueOf(id), null);
        db.close();

        return (rowId > 0);
    }

    public boolean deleteImage(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        long rowId = db.delete("image", "id = " + String.valueOf(id), null);
        db.close();

        return (rowId > 0);
    }

    public String getDescendantIds(int id){
    	// Finds one level only: the rows whose baseid is id, returned together with id as an SQL
    	// list. Base 5 with revisions 8 and 9 gives (5,8,9), and an id that no row points to gives
    	// (5).
    	String ids = String.valueOf(id);
    	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("rcsetup", null, "baseid = " + ids, null, null, null, null, null);
		if (c != null && c.moveToFirst()) do {
			ids += "," + c.getString(0);
		} while (c.moveToNext());
        c.close();
        db.close();
    	
    	return "(" + ids + ")";
    }
    
    public int getLastRevisionId(int setupId) {
    	int id = setupId;
    	
		SQLiteDatabase db = this.getReadableDatabase();
		// Sorted by datetime ascending, so the last row is the newest revision. With no revisions,
		// the given id is returned.
		Cursor c = db.query("rcsetup", null, "baseid = " + String.valueOf(setupId), null, null, null, "datetime", null);
		if (c != null && c.moveToLast()) {
            id = c.getInt(0);
        }
        c.close();
        db.close();
    	
    	return id;
    }
    
    public Setup getSetupById(int setupId) {
    	// A revision of -1 matches none of the autoincrement ids, so findSetup never stops early.
    	// It lays every revision over the base and returns the newest state.
    	return findSetup(setupId, -1, false);
    }

    public ArrayList<CachedImage> getImages(int setupId, String deviceId) {
        ArrayList<CachedImage> items = new ArrayList<CachedImage>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("image", null, "rcsetup = " + String.valueOf(setupId), null, null, null, "datetime", null);

        if (cursor != null && cursor.moveToFirst()) do {
            // Only rows saved with this deviceId are kept. deviceId must not be null, because
            // equals is called on it.
            if( deviceId.equals(cursor.getString(5)) ) { // Проверка на устройство
                // Indices 0 to 4 follow the image table's columns: id, rcsetup, datetime,
                // description, imagepath.
                items.add(new CachedImage(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getLong(2),
                    cursor.getString(3),
                    cursor.getString(4)));
            }
        } while (cursor.moveToNext());
        cursor.close();
        db.close();

        return items;
    }

    public ArrayList<Comment> getComments(int setupId) {
    	ArrayList<Comment> items = new ArrayList<Comment>();
        
		SQLiteDatabase db = this.getReadableDatabase();
        // Oldest comment first, ordered by datetime.
        Cursor cursor = db.query("comment", null, "rcsetup = " + String.valueOf(setupId), null, null, null, "datetime", null);
		if (cursor != null && cursor.moveToFirst()) do {
			items.add(new Comment(
					cursor.getInt(0),
					cursor.getInt(1),
					cursor.getLong(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6),
					cursor.getString(7)));
        } while (cursor.moveToNext());
		cursor.close();
		db.close();
        
        return items;
    }
    
    public Comment getLastComment(int setupId) {
    	Comment comment = null;
        
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("comment", null, "rcsetup = " + String.valueOf(setupId), null, null, null, "datetime", null);
		// moveToLast on the datetime-ordered cursor gives the newest comment; the result stays
		// null when the setup has none.
		if (c != null && c.moveToLast()) {
			comment = new Comment(
					c.getInt(0),
					c.getInt(1),
					c.getLong(2),
					c.getString(3),
					c.getString(4),
					c.getString(5),
					c.getString(6),
					c.getString(7)
				);
        }
		c.close();
		db.close();
        
        return comment;
    }

    public NoteItem getNote(int id) {
        NoteItem note = null;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("note", null, "id = " + String.valueOf(id), null, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            // The arguments are id, title, date, description, so title (column 2) is read before
            // datetime (column 1), the same way getNotes builds its items. The result stays null
            // when no note has that id.
            note = new NoteItem(
                    c.getInt(0),
                    c.getString(2),
                    c.getLong(1),
                    c.getString(3)
            );
        }
        c.close();
        db.close();

        return note;
    }
    
    public Comment getComment(int id) {
    	Comment comment = null;
        
		SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query("comment", null, "id = " + String.valueOf(id), null, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			comment = new Comment(
					c.getInt(0),
					c.getInt(1),
					c.getLong(2),
					c.getString(3),
					c.getString(4),
					c.getString(5),
					c.getString(6),
					c.getString(7)
				);
        }
		c.close();
		db.close();
        
        return comment;
    }

    public boolean saveComment(Comment comment) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues cv = new ContentValues();
        cv.put("rcsetup", comment.getSetupId());
        cv.put("datetime", comment.getTimestamp());
        cv.put("track", comment.getTrack());
        // The session value is stored in the trackcondition column.
        cv.put("trackcondition", comment.getSession());
        cv.put("description", comment.getDescription());
        cv.put("todo", comment.getTodo());
        cv.put("mark", comment.getMark());
        
        long rowId = -1;
        int id = comment.getCommentId();
        // A negative id marks a comment that is not stored yet. After an insert, its new id is not
        // written back to the Comment.
        if(id < 0) // Insert
        	rowId = db.insert("comment", null, cv);
        else
        	// Update
        	rowId = db.update("comment", cv, "id = " + String.valueOf(id), null);
        
        db.close();

        // insert returns -1 on failure and update returns a row count, so only a failed insert
        // gives false.
        return (rowId >= 0);
    }

    public boolean saveImage(CachedImage image, String deviceId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("rcsetup", image.getSetupId());
        cv.put("datetime", image.getTimestamp());
        cv.put("description", image.getName());
        cv.put("imagepath", image.getUrl());
        // deviceid is the value that getImages filters on.
        cv.put("deviceid", deviceId);

        long rowId = db.insert("image", null, cv);
        db.close();

        // The new id, or -1 after a failed insert, is written back to the image.
        image.setItemId((int)rowId);

        return (rowId >= 0);
    }

    public boolean saveNote(NoteItem note) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("datetime", note.getDate());
        cv.put("title", note.getName());
        cv.put("description", note.getDescription());

        long rowId = -1;
        int id = note.getId();
        // Same rule as saveComment: a negative id inserts, and any other id updates that note.
        if(id < 0) // Insert
            rowId = db.insert("note", null, cv);
        else
            // Update
            rowId = db.update("note", cv, "id = " + String.valueOf(id), null);

        db.close();

        return (rowId >= 0);
    }

    public Setup findSetup(int refId, int revision, boolean trackHistory){
    	Setup setup = null;

	    SQLiteDatabase db = this.getReadableDatabase();
        // The rows are the base refId and every revision whose baseid is refId, each joined to its
        // chassis and sorted by datetime ascending. A setup whose chassis row is gone yields no
        // rows, so the result is null.
        Cursor cursor = db.rawQuery("SELECT * FROM rcsetup r, chassis c " + 
                "WHERE (r.id = " + String.valueOf(refId) + " OR r.baseid = " + String.valueOf(refId) + ") " +
                "AND c.id = r.chassis order by datetime", null);
		if (cursor != null && cursor.moveToFirst()) do {
			// Walks the rows in time order, starting from the first row and laying each later one
			// over it with copyFrom, and stops at the row whose id is revision. Example: base 5
			// with revisions 8 and 9, and findSetup(5, 8, true). Row 5 becomes the setup. On row
			// 8, a copy is kept as the previous setup, then 8 is copied over and given 8's date,
			// id 8 and parent 5. Row 9 is never read.
			Setup curSetup = new Setup(cursor);
			
			if(setup != null){
				if(curSetup.getId() == revision){
					// Для списка изменений в истории
					if(trackHistory){
						// Берем текущий
						setup.setPreviousSetup(new Setup(setup));
					}
					
					// Applied after the snapshot, so the previous setup holds the state from just
					// before this revision.
					setup.copyFrom(curSetup, false);
					setup.setDate(curSetup.getDate());
					// Only a matched revision is given its own id, with refId as its parent.
					setup.setId(revision);
					setup.setParentId(refId);
					break;
				}
				else {
					// Revisions before the requested one are laid over the setup without a
					// snapshot.
					setup.copyFrom(curSetup, false);
				}
			}
			else {
				// The first row is itself the requested one, so it is returned as it is.
				if(curSetup.getId() == revision){
					setup = curSetup;
					break;
				}
				else {
					setup = curSetup;
				}
			}
		} while (cursor.moveToNext());

	    cursor.close();
	    db.close();
	    
	    return setup;
    }
    
    public Setup getLastSetup(int chassis){
    	Setup setup = null;
    	
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor c = db.query("rcsetup", null, "chassis = " + String.valueOf(chassis), null, null, null, "datetime", null);
	    if (c != null && c.moveToLast()) {
        	// Column 65 is baseid. The newest row of the chassis may be a revision, so its base id
        	// is used, and getSetupById rebuilds that setup's latest state.
        	int baseid = c.getInt(65);
        	if( baseid == -1 ) baseid = c.getInt(0);
        	setup = getSetupById( baseid );
	    }
	    else {
	    	// A chassis with no setups gets an empty Setup rather than null.
	    	setup = new Setup();
	    }
	    c.close();
	    db.close();
	    
	    return setup;
    }
    
    public SetupListAdapter getSetupsForChassis(Context context, int chassisId) {
    	SetupListAdapter list = new SetupListAdapter(context);

    	SQLiteDatabase db = this.getReadableDatabase();
		// The self-join matches each base setup to itself and to its revisions. So count(rr.id) is
		// the number of revisions plus one, which is why 1 is subtracted below, and date is the
		// newest among them. Only base setups (baseid -1) of this chassis are listed.
		String query = "select r.id, r.title, max(rr.datetime) as date, count(rr.id) from rcsetup r " + 
				"left join rcsetup rr on r.id = rr.baseid or r.id = rr.id " +
				"where r.chassis = " + String.valueOf(chassisId) + " and r.baseid = -1 " +
				"group by r.id order by date";		
		Cursor c = db.rawQuery(query, null);
		
		if (c != null && c.moveToFirst()){
			int prevRefId = -1;
			do {
				// Rows come oldest first and each is inserted at the front, so the list ends
				// newest first. prevRefId gives each item the id of the row read before it: bases
				// A, B, C in date order give A with -1, B with A and C with B, listed as C, B, A.
				list.insertItem(0, new SetupItem(
						c.getInt(0),
						c.getString(1),
						c.getLong(2),
						(c.getInt(3) - 1),
						prevRefId
				));
				prevRefId = c.getInt(0);
			} while (c.moveToNext());
		}
		else {
			// With no setups, the list gets one placeholder item with id -1 and the addnewsetup
			// text.
			list.addItem(new SetupItem(-1, context.getResources().getString(R.string.addnewsetup), 0, 0, -1));
		}
		c.close();
		db.close();
		
		return list;
	}
    
    protected String describeChange(Context context, int changeNumber){
    	// 0 gets the initial-state text, and any other number is formatted into the changenum
    	// string.
    	if(changeNumber == 0){
    		return context.getResources().getString(R.string.initialstate);
    	}
    	else {
    		return context.getResources().getString(R.string.changenum, changeNumber);
    	}
    }
    
    public SetupListAdapter getSetupHistory(Context context, int refId, String setupName) {
    	SetupListAdapter list = new SetupListAdapter(context);

    	SQLiteDatabase db = this.getReadableDatabase();
    	// Newest first: the base and its revisions, sorted by datetime descending.
    	Cursor c = db.query("rcsetup", null, "id = " + String.valueOf(refId) + " or baseid = " + String.valueOf(refId), null, null, null, "datetime desc", null);
		if (c != null && c.moveToFirst()){
			// Нумерация
			int num = (c.getCount() - 1);
			do {
				list.addItem(new SetupHistoryItem(
					c.getInt(0),
					describeChange(context, (num - list.getCount())),
					c.getLong(3),
					c.getInt(65),
                        setupName
				));
			} while (c.moveToNext());
		}
		else {
			// With no rows, the list gets one placeholder item with id -1 and the nochanges text.
			list.addItem(new SetupHistoryItem(-1, context.getResources().getString(R.string.nochanges), 0, -1, null));
		}
		c.close();
		db.close();
		
		return list;
	}
    
    public SetupListAdapter getNotes(Context context) {
        SetupListAdapter list = new SetupListAdapter(context);

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select id, datetime, title, description from note order by datetime ";
        Cursor c = db.rawQuery(query, null);

        if (c != null && c.moveToFirst()){
            do {
                // Notes come oldest first and each is inserted at the front, so the newest note
                // ends up first.
                list.insertItem(0, new NoteItem(
                        c.getInt(0),
                        c.getString(2),
                        c.getLong(1),
                        c.getString(3)
                ));
            } while (c.moveToNext());
        }
        else {
            // With no notes, the list gets one placeholder item with id -1 and the addnewnote
            // text.
            list.addItem(new NoteItem(-1, context.getResources().getString(R.string.addnewnote), 0, null));
        }
        c.close();
        db.close();

        return list;
    }

    public void createImageTable(SQLiteDatabase db) {
        // getImages reads these columns by index in this order: id, rcsetup, datetime,
        // description, imagepath, deviceid.
        db.execSQL("CREATE TABLE image ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "rcsetup INTEGER, "
                + "datetime INTEGER, "
                + "description TEXT, "
                + "imagepath TEXT, "
                + "deviceid TEXT, "
                + "FOREIGN KEY(rcsetup) REFERENCES rcsetup(id) ON UPDATE CASCADE)");
    }
    public void createNoteTable(SQLiteDatabase db) {
        // getNote and getNotes read the columns as id, datetime, title, description, in this
        // order.
        db.execSQL("CREATE TABLE note ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "datetime INTEGER, "
                + "title TEXT, "
                + "description TEXT "
                + ")");
    }
}
