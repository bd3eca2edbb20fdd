/*
 * Extends a talk phrase with the data of a saved page: title, image path, date, state, pin
 * position and use date. Reading from a Cursor relies on the mypage column order. The nine talk
 * columns come first and TalkData reads them, then this class reads the page columns from index 9.
 * getData adds the page fields to the talk fields' map.
 */
package kr.co.garrolia.seetalk.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class MyPage extends TalkData implements BaseColumns 
{
	/**
	 * Values for the state field; a new page starts at 0, which is STATE_READY.
	 */
	public static final int STATE_READY	= 0;
	public static final int STATE_USED	= 1;
	public static final int STATE_YES	= 2;
	public static final int STATE_NO	= 3;

	public String title = "";
	public String imagePath = "";
	public String date = "";
	public int state = 0;
	public int pinX = 0;
	public int pinY = 0;
	public String useDate = "";
	
	/**
	 * Indexes 9 to 15 follow the nine talk columns, in the order given in CREATE.
	 */
	public MyPage(Cursor cursor)
	{
		super(cursor);
		
		this.title = cursor.getString(9);
		this.imagePath = cursor.getString(10);
		this.date = cursor.getString(11);
		this.state = cursor.getInt(12);
		this.pinX = cursor.getInt(13);
		this.pinY = cursor.getInt(14);
		this.useDate = cursor.getString(15);
	}
	
	/**
	 * Copies only the talk fields; the page fields keep their defaults, so state is STATE_READY
	 * and the strings are empty.
	 */
	public MyPage(TalkData mytalk)
	{
		super(mytalk);
	}
	
	@Override
	public Hashtable getData()
	{
		Hashtable hash = super.getData();
		
		hash.put("title", title);
		// The key is image, the column name, not imagePath; state and the pin values go in as
		// boxed Integers.
		hash.put("image", imagePath);
		hash.put("date", date);
		hash.put("state", state);
		hash.put("pinx", pinX);
		hash.put("piny", pinY);
		hash.put("usedate", useDate);
		
		return hash;
	}
	
	
	public static final class CreateDB implements BaseColumns
	{
		public static final String	TABLE_NAME	= "mypage";
		public static final String TITLE	= "title";
		public static final String IMAGE	= "image";
		public static final String DATE	= "date";
		public static final String STATE	= "state";
		public static final String PINX	= "pinx";
		public static final String PINY	= "piny";
		public static final String USEDATE	= "usedate";
		
		/**
		 * The first nine columns follow the talkdata order, which TalkData's Cursor constructor
		 * depends on when MyPage reads a row.
		 */
		public static final String CREATE = TABLE_NAME + "(" + _ID + " integer primary key autoincrement, "
				+ TalkData.CreateDB.CATEGORY + " integer, "
				+ TalkData.CreateDB.TYPE + " integer , " 
				+ TalkData.CreateDB.NUMBER + " integer , " 
				+ TalkData.CreateDB.CHINA + " text not null , " 
				+ TalkData.CreateDB.KOREAN + " text not null , " 
				+ TalkData.CreateDB.ENGLISH + " text not null , " 
				+ TalkData.CreateDB.MALE + " text not null , " 
				+ TalkData.CreateDB.FEMALE + " text not null , " 
				+ TITLE + " text not null , " 
				+ IMAGE + " text not null , " 
				+ DATE + " text not null , " 
				+ STATE + " integer , " 
				+ PINX + " integer , " 
				+ PINY + " integer , " 
				+ USEDATE + " text not null );";
	}
	
}
