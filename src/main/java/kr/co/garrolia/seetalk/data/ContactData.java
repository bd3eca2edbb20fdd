/*
 * Holds one row of the contactdata table, reading it from a Cursor by column position and turning
 * it back into a key/value map. CreateDB names the table and its columns. The Cursor constructor
 * expects the same column order as CREATE, with _id first. The contact field is a single display
 * value picked from the channels that are filled in.
 */
package kr.co.garrolia.seetalk.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.Hashtable;

public class ContactData
{
	public int id = -1;
	public String name = "";
	public String phone = "";
	public String email = "";
	public String kakaotalk = "";
	public String wechat = "";
	public String weibo = "";
	public String date = "";
	
	/**
	 * Derived, not stored: the first non-empty value of phone, wechat, weibo, email and kakaotalk,
	 * in that order, or empty if none is set.
	 */
	public String contact = "";
	
	public ContactData()
	{
	}
	
	
	/**
	 * Reads by index, so the query must return _id, name, phone, email, kakaotalk, wechat, weibo
	 * and date in that order; a null string column makes the length checks below throw.
	 */
	public ContactData(Cursor cursor)
	{
		this.id = cursor.getInt(0);
		this.name = cursor.getString(1);
		this.phone = cursor.getString(2);
		this.email = cursor.getString(3);
		this.kakaotalk = cursor.getString(4);
		this.wechat = cursor.getString(5);
		this.weibo = cursor.getString(6);
		this.date = cursor.getString(7);
		
		
		if (phone.length() > 0)
		{
			contact = phone;
		}
		else if (wechat.length() > 0)
		{
			contact = wechat;
		}
		else if (weibo.length() > 0)
		{
			contact = weibo;
		}
		else if (email.length() > 0)
		{
			contact = email;
		}
		else if (kakaotalk.length() > 0)
		{
			contact = kakaotalk;
		}
	}
	
	/**
	 * Keys equal the CreateDB column names, and id and contact are left out; Hashtable rejects
	 * null values, so every string field must be non-null.
	 */
	public Hashtable getData()
	{
		Hashtable hash = new Hashtable();
		
		hash.put("name", name);
		hash.put("phone", phone);
		hash.put("email", email);
		hash.put("kakaotalk", kakaotalk);
		hash.put("wechat", wechat);
		hash.put("weibo", weibo);
		hash.put("date", date);
		
		return hash;
	}
	
	public static final class CreateDB implements BaseColumns
	{
		public static final String	TABLE_NAME	= "contactdata";
		public static final String NAME	= "name";
		public static final String PHONE	= "phone";
		public static final String EMAIL	= "email";
		public static final String KAKAOTALK	= "kakaotalk";
		public static final String WECHAT	= "wechat";
		public static final String WEIBO	= "weibo";
		public static final String DATE	= "date";
		
		
		/**
		 * Holds only the table name and column list, without the CREATE TABLE keywords that SQL
		 * needs in front; every text column is not null, matching the empty-string defaults.
		 */
		public static final String CREATE = TABLE_NAME + "(" + _ID + " integer primary key autoincrement, " 
				+ NAME + " text not null , " 
				+ PHONE + " text not null , " 
				+ EMAIL + " text not null , " 
				+ KAKAOTALK + " text not null , " 
				+ WECHAT + " text not null , " 
				+ WEIBO + " text not null , " 
				+ DATE + " text not null );";
	}
}
