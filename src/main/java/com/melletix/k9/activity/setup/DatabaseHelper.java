/*
 * Manages one SQLite database file bundled in the app's assets. On first use createDataBase copies
 * the asset byte for byte into the app's databases folder, and openDataBase then opens that copy
 * read-write into the shared myDataBase field that every entry method uses. The schema is never
 * built in code: onCreate and onUpgrade are empty, so the tables and their column order come from
 * the bundled file. Writes for mails, contacts, notes, task lists, tasks and events follow one
 * pattern: query by key, insert when no row matches, otherwise update. Reads fill caller-supplied
 * lists by column position, and deleteall empties every table and then closes the connection, so
 * openDataBase must run again before further use.
 */
package com.melletix.k9.activity.setup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {
	//The Android's default system path of your application database.
	private static String DB_PATH = "";
	/**
	 * Table names inside the bundled database; each create, delete and get method works on one of
	 * them, and deleteall clears these seven.
	 */
	private static String CONTACTS_TABLE = "contacts";
	private static String NOTES_TABLE = "notes";
	private static String TASKLIST_TABLE = "tasklist";
	private static String TASKS_TABLE = "tasks";
	private static String MAIL_TABLE = "mails";
	private static String CALENDARS_TABLE = "calendars";
	private static String EVENTS_TABLE = "events";
	
	/**
	 * Used both as the asset file name and as the on-device file name, so copyDataBase writes to
	 * exactly the file that checkDataBase and openDataBase look for.
	 */
	private static String DB_NAME = "mymailbox.sqlite";
	/**
	 * Null until openDataBase succeeds; every entry method dereferences it, so openDataBase has to
	 * be called before any of them.
	 */
	private SQLiteDatabase myDataBase; 
	private final Context myContext;
	
	/**
	 * Mail dates are stored as text in this pattern; its fields are zero-padded and run from year
	 * down to second, so sorting the strings matches sorting by time, which getEntries relies on
	 * when it orders by the date column.
	 */
	public static final String SQLITEDATEFORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Column names used when writing by name; the get methods read by position instead, so both
	 * these names and the column order of the bundled tables have to stay in step.
	 */
	private static final String KEY_ID="id";
    private static final String KEY_SUBJECT="subject";
    private static final String KEY_NAME="name";
    private static final String KEY_CONTENT="content";
    private static final String KEY_TO="toField";
    private static final String KEY_CC="cc";
    private static final String KEY_BCC="bcc";
    private static final String KEY_FROM="fromField";
    private static final String KEY_DATE="date";
    private static final String KEY_UID="uid";
    private static final String KEY_ATTACH_CNT="attachmentcount";
    private static final String KEY_HTML_PATH="htmlpath";
    private static final String KEY_FOLDER="folder";
    private static final String KEY_FLAG="flagged";
    private static final String KEY_SEEN="seen";
    
    //contacts
    private static final String KEY_FNAME="first_name";
    private static final String KEY_LNAME="last_name";
    private static final String KEY_EMAIL1="email1";
    private static final String KEY_EMAIL2="email2";
    private static final String KEY_EMAIL3="email3";
    private static final String KEY_PHOME="phone_home";
    private static final String KEY_PBUSINESS="phone_business";
    private static final String KEY_PMOBILE="phone_mobile";
    private static final String KEY_CREATED="created";
    private static final String KEY_MODIFIED="modified";
    private static final String KEY_ETAG="etag";
    
    //tasks
    private static final String KEY_COMPLETED="completed";
    private static final String KEY_NOTES="notes";
    private static final String KEY_DUE_DATE="due_date";
    private static final String KEY_DUE_TIME="due_time";
    private static final String KEY_TASKLIST_ID="tasklist_id";
    
    //calendar
    private static final String KEY_LOCATION="location";
    private static final String KEY_FREEBUSY="freebusy";
    private static final String KEY_START="start";
    private static final String KEY_END="end";
    private static final String KEY_ALL_DAY="allday";
    
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		// Version 1 is passed with no factory; since onUpgrade is empty, raising this number would
		// run no migration at all.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// The app's databases folder, "/data/data/p/databases/" for a package named p on a device.
		// With DB_NAME appended, it is the full path used by checkDataBase, copyDataBase and
		// openDataBase.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{
		// The check is only whether a file exists at the path, so any file already there, even an
		// empty one, stops the asset from being copied.
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			//By calling this method and empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			SQLiteDatabase sqldb = this.getReadableDatabase();
			// The copy overwrites the empty file that getReadableDatabase just created; the
			// helper's handle is closed only after a successful copy.
			try {
				copyDataBase();
				sqldb.close();
			} catch (IOException e) {
				// The IOException is turned into an Error, which is unchecked, so callers catching
				// IOException from this method will not see a copy failure.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */

	private boolean checkDataBase() {
		// Relies on DB_PATH having been set by the constructor; with it still empty the path would
		// be just the file name.
		final File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException{

		//Open your local db as the input stream
		final InputStream myInput = myContext.getAssets().open(DB_NAME);
		// Path to the just created empty db
		final String outFileName = DB_PATH + DB_NAME;
		//Open the empty db as the output stream
		final OutputStream myOutput = new FileOutputStream(outFileName);
		//transfer bytes from the inputfile to the outputfile
		final byte[] buffer = new byte[1024];
		// Bytes move in 1024-byte chunks; for example a 2500-byte asset is written as 1024, 1024
		// and then 452 bytes, after which read returns -1 and the loop ends.
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Any failure is printed and swallowed, leaving myDataBase as it was, so a failed open shows
	 * up later as a null dereference in the entry methods; it shares its lock with close.
	 */
	public synchronized void openDataBase() throws SQLException{
		//Open the database
		try{
			final String myPath = DB_PATH + DB_NAME;
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(final Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void close() {
		// Closes the connection opened by openDataBase first, then lets the parent close whatever
		// handle getReadableDatabase opened.
		if(myDataBase != null){
			myDataBase.close();
		}
		super.close();
	}

	/**
	 * Left empty because the tables arrive ready-made in the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Not Used
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Not Used
	}


    //---insert a record into the database---
    public long createEntry(CustomMessage myMsg)
            {
    	// Holds the result: the new row id from insert, which Android reports as -1 on failure, or
    	// the number of rows changed by update.
    	long tmpUpdate = 0;
    	ContentValues cv = new ContentValues();
    	// The uid must be a plain integer string; anything else throws NumberFormatException
    	// before the database is touched.
    	cv.put(KEY_UID, Integer.parseInt(myMsg.uid));
    	cv.put(KEY_SUBJECT, myMsg.subject);
    	cv.put(KEY_TO, myMsg.to);
    	cv.put(KEY_CC, myMsg.cc);
    	cv.put(KEY_BCC, myMsg.bcc);
    	cv.put(KEY_FROM, myMsg.from);
    	cv.put(KEY_ATTACH_CNT, myMsg.attachment_count);
    	cv.put(KEY_HTML_PATH, myMsg.html_path);
    	cv.put(KEY_FOLDER, myMsg.folder);
    	cv.put(KEY_FLAG, myMsg.flag);
    	cv.put(KEY_SEEN, myMsg.seen);
    	SimpleDateFormat sqliteDateFormat = new SimpleDateFormat(SQLITEDATEFORMAT);
    	// If formatting throws, this placeholder is stored instead; it does not match
    	// SQLITEDATEFORMAT, so getEntries later fails to parse it and leaves that message's date
    	// unset.
    	String value = "00:00";
    	try {
	    	value = sqliteDateFormat.format(myMsg.date);
		} catch (final Exception e1) {
			
		}
    	cv.put(KEY_DATE, value);
    	// A mail row is identified by the pair of uid and folder: the uid is written into the SQL
    	// text while the folder is bound as an argument, so the same uid in two folders gives two
    	// separate rows.
    	final String where = KEY_UID + "=" + myMsg.uid + " AND " + KEY_FOLDER + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(myMsg.folder) };
    	Cursor c = null;
		try {
	    	c = myDataBase.query(MAIL_TABLE, new String[] {
	    	            KEY_UID, }, where, whereArgs,
	    	            null, null, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Inserts only when the lookup ran and found nothing; if the lookup threw, c stays null
		// and the else branch runs an update, which returns 0 when no row matches.
		if (c != null && !c.moveToFirst()) {
			c.close();
			tmpUpdate = myDataBase.insert(MAIL_TABLE, null, cv);
		}
		else {
			if (c != null)
				c.close();
			// The update reuses the lookup's where clause, so it rewrites every row with this uid
			// and folder.
			tmpUpdate = myDataBase.update(MAIL_TABLE, cv, where, whereArgs);
		}
    	return tmpUpdate;
            }
    
    
    /**
     * Contacts are matched on id alone, bound as an argument, and the id is stored as given
     * without parsing it to an integer.
     */
    public long createContactEntry(Contact myMsg)
    {
    	ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, myMsg.id);
    	cv.put(KEY_FNAME, myMsg.firstName);
    	cv.put(KEY_LNAME, myMsg.lastName);
    	cv.put(KEY_EMAIL1, myMsg.email1);
    	cv.put(KEY_EMAIL2, myMsg.email2);
    	cv.put(KEY_EMAIL3, myMsg.email3);
    	cv.put(KEY_PHOME, myMsg.phoneHome);
    	cv.put(KEY_PBUSINESS, myMsg.phoneBusiness);
    	cv.put(KEY_PMOBILE, myMsg.phoneMobile);
    	cv.put(KEY_CREATED, myMsg.created);
    	cv.put(KEY_MODIFIED, myMsg.modified);
    	cv.put(KEY_ETAG, myMsg.etag);
    	final String where = KEY_ID + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(myMsg.id) };
    	Cursor c = null;
		try {
	    	c = myDataBase.query(CONTACTS_TABLE, new String[] {
	    	            KEY_ID, }, where, whereArgs,
	    	            null, null, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		long tmpUpdate = 0;
		if (c != null && !c.moveToFirst()) {
			c.close();
			tmpUpdate = myDataBase.insert(CONTACTS_TABLE, null, cv);
		}
		else {
			if (c != null)
				c.close();
			tmpUpdate = myDataBase.update(CONTACTS_TABLE, cv, where, whereArgs);
		}
    	return tmpUpdate;    
    }
    
    
    /**
     * Notes are matched on id alone; the title is stored in the subject column, the id is parsed
     * to an integer for the stored value but written raw into the where clause.
     */
    public long createNotesEntry(Note myMsg)
    {
    	ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	cv.put(KEY_SUBJECT, myMsg.title);
    	cv.put(KEY_CONTENT, myMsg.content);
    	cv.put(KEY_CREATED, myMsg.created);
    	cv.put(KEY_MODIFIED, myMsg.modified);
    	cv.put(KEY_ETAG, myMsg.etag);
    	final String where = KEY_ID + "=" + myMsg.id;
    	Cursor c = null;
		try {
	    	c = myDataBase.query(NOTES_TABLE, new String[] {
	    	            KEY_ID, }, where, null,
	    	            null, null, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		long tmpUpdate = 0;
		if (c != null && !c.moveToFirst()) {
			c.close();
			tmpUpdate = myDataBase.insert(NOTES_TABLE, null, cv);
		}
		else {
			if (c != null)
				c.close();
			tmpUpdate = myDataBase.update(NOTES_TABLE, cv, where, null);
		}
    	return tmpUpdate;    
    }
    
    
    // create functions for tasks
    public long createTaskDetailEntry(TaskDetail myMsg)
    {
    	ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	cv.put(KEY_COMPLETED, myMsg.completed);
    	cv.put(KEY_SUBJECT, myMsg.subject);
    	cv.put(KEY_NOTES, myMsg.notes);
    	cv.put(KEY_DUE_DATE, myMsg.due_date);
    	cv.put(KEY_DUE_TIME, myMsg.due_time);
    	cv.put(KEY_TASKLIST_ID, myMsg.tasklist_id);
    	final String where = KEY_ID + "=" + myMsg.id;
    	Cursor c = null;
		try {
	    	c = myDataBase.query(TASKS_TABLE, new String[] {
	    	            KEY_ID, }, where, null,
	    	            null, null, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		long tmpUpdate = 0;
		if (c != null && !c.moveToFirst()) {
			c.close();
			tmpUpdate = myDataBase.insert(TASKS_TABLE, null, cv);
		}
		else {
			if (c != null)
				c.close();
			tmpUpdate = myDataBase.update(TASKS_TABLE, cv, where, null);
		}
    	return tmpUpdate;
    }
    
    
    /**
     * Writes the tasklist table, where a row matches only when both id and name agree; so a list
     * with the same id but a new subject finds no row and gets inserted rather than updated.
     */
    public long createTaskEntry(Task myMsg)
    {
    	ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	cv.put(KEY_NAME, myMsg.subject);
    	final String where = KEY_ID + "=" + myMsg.id + " AND " + KEY_NAME + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(myMsg.subject) };
    	Cursor c = null;
		try {
	    	c = myDataBase.query(TASKLIST_TABLE, new String[] {
	    	            KEY_ID, }, where, whereArgs,
	    	            null, null, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		long tmpUpdate = 0;
		if (c != null && !c.moveToFirst()) {
			c.close();
			tmpUpdate = myDataBase.insert(TASKLIST_TABLE, null, cv);
		}
		else {
			if (c != null)
				c.close();
			tmpUpdate = myDataBase.update(TASKLIST_TABLE, cv, where, whereArgs);
		}
    	return tmpUpdate;
    }
    
    
    /**
     * Events are matched on id alone, with the id written into the SQL text after being checked as
     * an integer by parseInt.
     */
    public long createEventsEntry(Events myMsg)
    {
    	ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	cv.put(KEY_SUBJECT, myMsg.subject);
    	cv.put(KEY_LOCATION, myMsg.location);
    	cv.put(KEY_FREEBUSY, myMsg.freeBusy);
    	cv.put(KEY_START, myMsg.start);
    	cv.put(KEY_END, myMsg.end);
    	cv.put(KEY_ALL_DAY, myMsg.allDay);
    	
    	final String where1 = KEY_ID + "=" + myMsg.id;
    	Cursor c = null;
		try {
	    	c = myDataBase.query(EVENTS_TABLE, new String[] {
	    	            KEY_ID, }, where1, null,
	    	            null, null, null);
		} catch (final Exception e) {
			e.printStackTrace();
		}
		long tmpUpdate = 0;
		if (c != null && !c.moveToFirst()) {
			c.close();
			tmpUpdate = myDataBase.insert(EVENTS_TABLE, null, cv);
		}
		else {
			if (c != null)
				c.close();
			tmpUpdate = myDataBase.update(EVENTS_TABLE, cv, where1, null);
		}
		return tmpUpdate;
    }
    

    
    
    
    //---update a record in the database---
    public long updateEntry(CustomMessage myMsg)
    {
    	// Same insert-or-update as createEntry, so calling it for a mail not yet stored inserts
    	// it.
    	return createEntry(myMsg);
    }
    
    
    
    
    //---check whether a record exists in the database---
    public long checkIfEntryExists(CustomMessage myMsg)
    {
    	final ContentValues cv = new ContentValues();
    	cv.put(KEY_UID, Integer.parseInt(myMsg.uid));
    	cv.put(KEY_FOLDER, myMsg.folder);
    	final String where = KEY_UID + "=" + myMsg.uid + " AND " + KEY_FOLDER + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(myMsg.folder) };
    	final Cursor c = myDataBase.query(MAIL_TABLE, new String[] {
    	            KEY_UID, }, where, whereArgs,
    	            null, null, null);
    	if (c.moveToFirst()) {
    		c.close();
    		return 1;
    	}
    	c.close();
    	return 0;
    }
    
    
    
    
    //---deletes a particular  record---
    public long deleteEntry(CustomMessage myMsg)
    {
    	final ContentValues cv = new ContentValues();
    	cv.put(KEY_UID, Integer.parseInt(myMsg.uid));
    	cv.put(KEY_FOLDER, myMsg.folder);
    	final String where = KEY_UID + "=" + myMsg.uid + " AND " + KEY_FOLDER + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(myMsg.folder) };
    	final Cursor c = myDataBase.query(MAIL_TABLE, new String[] {
    	            KEY_UID, }, where, whereArgs,
    	            null, null, null);
    	// Deletes every row with this uid and folder and returns how many were removed; with no
    	// match it returns 0 without deleting.
    	if (c != null && c.moveToFirst()){
    		final long tmp = myDataBase.delete(MAIL_TABLE, where, whereArgs);
    		c.close();
    		return tmp;
    	}
    	return 0;
    }
    
    public long deleteNoteEntry(Note myMsg)
    {
    	final ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	cv.put(KEY_SUBJECT, myMsg.title);
    	// Both id and title must match, so a note whose title was changed in the table since it
    	// was read will not be deleted and 0 is returned.
    	final String where = KEY_ID + "=" + myMsg.id + " AND " + KEY_SUBJECT + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(myMsg.title) };
    	final Cursor c = myDataBase.query(NOTES_TABLE, new String[] {
    			KEY_ID, }, where, whereArgs,
    			null, null, null);
    	if (c.moveToFirst()) {
    		c.close();
    		return myDataBase.delete(NOTES_TABLE, where, whereArgs);
    	}
    	return 0;
    }
    
    public long deleteTaskEntry(Task myMsg)
    {
    	final ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	cv.put(KEY_NAME, myMsg.subject);
    	// Same rule for task lists: id and name must both match the stored row for the delete to
    	// run.
    	final String where = KEY_ID + "=" + myMsg.id + " AND " + KEY_NAME + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(myMsg.subject) };
    	final Cursor c = myDataBase.query(TASKLIST_TABLE, new String[] {
    			KEY_ID, }, where, whereArgs,
    			null, null, null);
    	if (c.moveToFirst()) {
    		c.close();
    		return myDataBase.delete(TASKLIST_TABLE, where, whereArgs);
    	}
    	return 0;
    }
    
    public long deleteTaskDetailEntry(TaskDetail myMsg)
    {
    	final ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	cv.put(KEY_SUBJECT, myMsg.subject);
    	// Task rows are matched on id and subject together; the subject is bound as an argument
    	// while the id is placed in the SQL text.
    	final String where = KEY_ID + "=" + myMsg.id + " AND " + KEY_SUBJECT + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(myMsg.subject) };
    	final Cursor c = myDataBase.query(TASKS_TABLE, new String[] {
    			KEY_ID, KEY_SUBJECT, }, where, whereArgs,
    			null, null, null);
    	if (c.moveToFirst()) {
    		c.close();
    		return myDataBase.delete(TASKS_TABLE, where, whereArgs);
    	}
    	return 0;
    }
    
    public long deleteEventsEntry(Events myMsg)
    {
    	final ContentValues cv = new ContentValues();
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	// Events are deleted by id alone, so the other fields of the passed object play no part.
    	final String where = KEY_ID + "=" + myMsg.id;
    	final Cursor c = myDataBase.query(EVENTS_TABLE, new String[] {
    			KEY_ID, }, where, null,
    			null, null, null);
    	if (c.moveToFirst()) {
    		c.close();
    		return myDataBase.delete(EVENTS_TABLE, where, null);
    	}
    	return 0;
    }
    
    public long deleteEventsEntryById(String myMsg)
    {
    	final ContentValues cv = new ContentValues();
    	// The parseInt call makes a value that is not a plain integer throw NumberFormatException
    	// before the string is placed in the where clause.
    	cv.put(KEY_ID, Integer.parseInt(myMsg));
    	final String where = KEY_ID + "=" + myMsg;
    	final Cursor c = myDataBase.query(EVENTS_TABLE, new String[] {
    			KEY_ID, }, where, null,
    			null, null, null);
    	if (c.moveToFirst()) {
    		c.close();
    		return myDataBase.delete(EVENTS_TABLE, where, null);
    	}
    	return 0;
    }


    
    
    public long deleteContactEntry(Contact myMsg)
    {
    	final ContentValues cv = new ContentValues();
    	// Here the contact id is parsed as an integer and placed in the SQL text, while
    	// createContactEntry binds it as a string argument.
    	cv.put(KEY_ID, Integer.parseInt(myMsg.id));
    	final String where = KEY_ID + "=" + myMsg.id;
    	final Cursor c = myDataBase.query(CONTACTS_TABLE, new String[] {
    			KEY_ID, }, where, null,
    			null, null, null);
    	if (c.moveToFirst()) {
    		c.close();
    		return myDataBase.delete(CONTACTS_TABLE, where, null);
    	}
    	return 0;
    }
    
    
    
    
    
    /**
     * Appends matching mails to myList, newest first; a limit of -1 means no limit.
     */
    public void getEntries(ArrayList<CustomMessage> myList, String folderName, int limit)
    {
    	final String where = KEY_FOLDER + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(folderName) };
    	String limitClause = "";
    	// Any other limit is tacked onto the order-by text; for a limit of 50 the order clause
    	// becomes "date desc limit 50", which SQLite reads as ordering plus a row limit.
    	if (limit == -1)
    		limitClause = "";
    	else
    		limitClause = "limit " + limit;
    	final String sort = KEY_DATE + " desc ";
    	Cursor c = null;
		try {
			c = myDataBase.query(MAIL_TABLE, null, where, whereArgs,
                    null, null, sort + limitClause );
		} catch (final Exception e) {
			e.printStackTrace();
		}
        if (c != null){
	    	// On an empty result moveToFirst fails and isAfterLast is already true, so the loop
	    	// body never runs and myList is left unchanged.
	    	c.moveToFirst();
	  	  	while (!c.isAfterLast()) { 
	  	  		final CustomMessage newMsg = new CustomMessage();
	  	  		// Columns are read by position, 0 being uid through 11 being date, the same order
	  	  		// getdata lists by name; a change in the bundled table's column order shifts every
	  	  		// field.
	  	  		newMsg.uid = c.getString(0);
	  	  		newMsg.subject = c.getString(1);
	  	  		newMsg.to = c.getString(2);
	  	  		newMsg.cc = c.getString(3);
	  	  		newMsg.bcc = c.getString(4);
	  	  		newMsg.from = c.getString(5);
	  	  		newMsg.attachment_count = c.getInt(6);
	  	  		newMsg.html_path = c.getString(7);
	  	  		newMsg.folder = c.getString(8);
	  	  		String tmp = c.getString(9);
	  	  		// Any stored value other than "0" counts as true, so "1" and any other text both
	  	  		// set the flag.
	  	  		if (tmp.equals("0"))
	  	  			newMsg.flag = false;
	  	  		else
	  	  			newMsg.flag = true;

	  	  		tmp = c.getString(10);
	  	  		if (tmp.equals("0"))
	  	  			newMsg.seen = false;
	  	  		else
	  	  			newMsg.seen = true;
	  	  		// The date text is parsed back with the same pattern createEntry used; a failed
	  	  		// parse is printed and leaves newMsg.date unassigned, while the message is still
	  	  		// added.
	  	  		final String dateString = c.getString(11);
	  	  		final SimpleDateFormat sdf = new SimpleDateFormat(SQLITEDATEFORMAT);
	  	  		Date d = null;
				try {
					d = sdf.parse(dateString);
					newMsg.date = d;
				} catch (final ParseException e) {
					e.printStackTrace();
				} catch (final java.text.ParseException e) {
					e.printStackTrace();
				}
	  	  		myList.add(newMsg);
	  	  		c.moveToNext(); 
	  	  	}
        }
    	if (c != null)
    		c.close();
    }
    
    
    /**
     * Reads every note ordered by title ascending, taking id, title and content from the first
     * three columns.
     */
    public void getNotesEntries(ArrayList<Note> myList)
    {
    	final String sort = KEY_SUBJECT + " ASC";
    	Cursor c = null;
		try {
			c = myDataBase.query(NOTES_TABLE, null, null, null,
	                null, null, sort );
		} catch (final Exception e) {
			e.printStackTrace();
		}
        if (c != null){
	    	c.moveToFirst();
	  	  	while (!c.isAfterLast()) { 
	  	  		final Note newMsg = new Note();
	  	  		newMsg.id = c.getString(0);
	  	  		newMsg.title = c.getString(1);
	  	  		newMsg.content = c.getString(2);
	  	  		myList.add(newMsg);
	  	  		c.moveToNext(); 
	  	  	}
        }
    	if (c != null)
    		c.close();
    }
    
    
    /**
     * Reads every task list ordered by name, taking the id from column 0 and the subject from
     * column 2.
     */
    public void getTaskEntries(ArrayList<Task> myList)
    {
    	final String sort = KEY_NAME + " ASC";
    	Cursor c = null;
		try {
			c = myDataBase.query(TASKLIST_TABLE, null, null, null,
	                null, null, sort );
		} catch (final Exception e) {
			e.printStackTrace();
		}
        if (c != null){
	    	c.moveToFirst();
	  	  	while (!c.isAfterLast()) { 
	  	  		final Task newMsg = new Task();
	  	  		newMsg.id = c.getString(0);
	  	  		newMsg.subject = c.getString(2);
	  	  		myList.add(newMsg);
	  	  		c.moveToNext(); 
	  	  	}
        }
    	if (c != null)
    		c.close();
    }
    
    
    
    /**
     * Only tasks whose tasklist_id equals the given id are read, ordered by subject; column 1 is
     * skipped and column 7 goes into due_ts.
     */
    public void getTaskDetailEntries(ArrayList<TaskDetail> myList, String taskID)
    {
    	final String where = KEY_TASKLIST_ID + "=?";
    	final String[] whereArgs = new String[] { String.valueOf(taskID) };
    	final String sort = KEY_SUBJECT + " ASC";
    	Cursor c = null;
		try {
			c = myDataBase.query(TASKS_TABLE, null, where, whereArgs,
	                null, null, sort );
		} catch (final Exception e) {
			e.printStackTrace();
		}
        if (c != null){
	    	c.moveToFirst();
	  	  	while (!c.isAfterLast()) { 
	  	  		final TaskDetail newMsg = new TaskDetail();
	  	  		newMsg.id = c.getString(0);
	  	  		newMsg.completed = c.getString(2);
	  	  		newMsg.subject = c.getString(3);
	  	  		newMsg.notes = c.getString(4);
	  	  		newMsg.due_date = c.getString(5);
	  	  		newMsg.due_time = c.getString(6);
	  	  		newMsg.due_ts = c.getString(7);
	  	  		myList.add(newMsg);
	  	  		c.moveToNext(); 
	  	  	}
        }
    	if (c != null)
    		c.close();
    }
    
    
    /**
     * Reads every event ordered by subject; by position, column 3 fills allDay and columns 4 and 5
     * fill start and end.
     */
    public void getEventsEntries(ArrayList<Events> myList)
    {
    	final String sort = KEY_SUBJECT + " ASC";
    	Cursor c = null;
		try {
			c = myDataBase.query(EVENTS_TABLE, null, null, null,
	                null, null, sort );
		} catch (final Exception e) {
			e.printStackTrace();
		}
        if (c != null){
	    	c.moveToFirst();
	  	  	while (!c.isAfterLast()) { 
	  	  		final Events newMsg = new Events();
	  	  		newMsg.id = c.getString(0);
	  	  		newMsg.subject = c.getString(1);
	  	  		newMsg.location = c.getString(2);
	  	  		newMsg.allDay = c.getString(3);
	  	  		newMsg.start = c.getString(4);
	  	  		newMsg.end = c.getString(5);
	  	  		myList.add(newMsg);
	  	  		c.moveToNext(); 
	  	  	}
        }
    	if (c != null)
    		c.close();
    }
    
    
    /**
     * Reads every contact ordered by first name ascending; column 4 is skipped here, whereas
     * getContactEmailEntries reads it into email.
     */
    public void getContactEntries(ArrayList<Contact> myList)
    {
    	final String sort = KEY_FNAME + " ASC";
    	Cursor c = null;
		try {
			c = myDataBase.query(CONTACTS_TABLE, null, null, null,
	                null, null, sort );
		} catch (final Exception e) {
			e.printStackTrace();
		}
        if (c != null){
	    	c.moveToFirst();
	  	  	while (!c.isAfterLast()) { 
	  	  		final Contact newMsg = new Contact();
	  	  		newMsg.id = c.getString(0);
	  	  		newMsg.name = c.getString(1);
	  	  		newMsg.firstName = c.getString(2);
	  	  		newMsg.lastName = c.getString(3);
	  	  		newMsg.email1 = c.getString(5);
	  	  		newMsg.email2 = c.getString(6);
	  	  		newMsg.email3 = c.getString(7);
	  	  		newMsg.phoneHome = c.getString(8);
	  	  		newMsg.phoneBusiness = c.getString(9);
	  	  		newMsg.phoneMobile = c.getString(10);
	  	  		myList.add(newMsg);
	  	  		c.moveToNext(); 
	  	  	}
        }
    	if (c != null)
    		c.close();
    }
    
    
    
    public void getContactEmailEntries(ArrayList<Contact> myList)
    {
    	// Same table as getContactEntries but ordered by first name descending.
    	final String sort = KEY_FNAME + " desc ";
    	Cursor c = null;
		try {
			c = myDataBase.query(CONTACTS_TABLE, null, null, null,
	                null, null, sort );
		} catch (final Exception e) {
			e.printStackTrace();
		}
        if (c != null){
	    	c.moveToFirst();
	  	  	while (!c.isAfterLast()) { 
	  	  		final Contact newMsg = new Contact();
	  	  		newMsg.id = c.getString(0);
	  	  		newMsg.name = c.getString(1);
	  	  		newMsg.firstName = c.getString(2);
	  	  		newMsg.lastName = c.getString(3);
	  	  		newMsg.email = c.getString(4);
	  	  		newMsg.email1 = c.getString(5);
	  	  		newMsg.email2 = c.getString(6);
	  	  		newMsg.email3 = c.getString(7);
	  	  		newMsg.phoneHome = c.getString(8);
	  	  		newMsg.phoneBusiness = c.getString(9);
	  	  		newMsg.phoneMobile = c.getString(10);
	  	  		myList.add(newMsg);
	  	  		c.moveToNext(); 
	  	  	}
        }
    	if (c != null)
    		c.close();
    }
    
    
    /**
     * Builds one line per mail row with each of the twelve columns followed by a space; a null
     * column appears as the text "null" through string concatenation.
     */
    public String getdata() 
    {
    	final String columns[] = new String[] {
                KEY_UID, KEY_SUBJECT, KEY_TO, KEY_CC, KEY_BCC, KEY_FROM, KEY_ATTACH_CNT, KEY_HTML_PATH, KEY_FOLDER,KEY_FLAG, KEY_SEEN, KEY_DATE};
    	final Cursor c = myDataBase.query(MAIL_TABLE, columns, null, null, null, null, null);
    	String result = "";
    	for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) { 
  	  		final int j = columns.length;
  	  		for (int i=0; i < j; i++)
  	      		result = result + c.getString(i) + " ";
  	  		result += "\n"; 
    	}
    	c.close();
    	return result;
    }
    
    
    /**
     * Empties all seven tables in order; if one delete throws SQLException the rest are skipped,
     * and in every case the connection is closed, so openDataBase must be called again before
     * other methods are used.
     */
    public void deleteall() 
    {
    	try {
    		myDataBase.delete(MAIL_TABLE, null, null);
    		myDataBase.delete(CONTACTS_TABLE, null, null);
            myDataBase.delete(NOTES_TABLE, null, null);
            myDataBase.delete(TASKLIST_TABLE, null, null);
            myDataBase.delete(TASKS_TABLE, null, null);
            myDataBase.delete(CALENDARS_TABLE, null, null);
            myDataBase.delete(EVENTS_TABLE, null, null);
    	}
        catch (final SQLException e)
        {
        	e.printStackTrace();
        }finally{
        	myDataBase.close();
        }
    }
    
    
}
