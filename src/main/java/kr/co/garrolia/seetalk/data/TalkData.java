/*
 * Holds one phrase row: category, type and number, the Chinese, Korean and English text, and male
 * and female fields. An instance is read from a Cursor by column position or copied from another
 * instance. getText picks the Korean or the English text from the app-wide language setting.
 * getData maps every field except id to keys named after its columns.
 */
package kr.co.garrolia.seetalk.data;

import android.database.Cursor;
import android.provider.BaseColumns;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import kr.co.garrolia.seetalk.SeetalkApplication;

public class TalkData
{
	public int id;
	public int category;
	public int type;
	public int number;
	public String china;
	public String korean;
	public String english;
	public String male;
	public String female;

	/**
	 * Leaves every string null, so getData throws until they are set.
	 */
	public TalkData()
	{

	}

	public TalkData(TalkData rhs)
	{
		id = rhs.id;
		category = rhs.category;
		type = rhs.type;
		number = rhs.number;
		china = rhs.china;
		korean = rhs.korean;
		english = rhs.english;
		male = rhs.male;
		female = rhs.female;
	}

	/**
	 * Reads columns 0 to 8 by index; MyPage reuses this for its first nine columns.
	 */
	public TalkData(Cursor cursor)
	{
		try
		{
			id = cursor.getInt(0);
			category = cursor.getInt(1);
			type = cursor.getInt(2);
			number = cursor.getInt(3);
			china = cursor.getString(4);
			// Encodes the string with the platform default charset, then decodes the bytes as
			// UTF-8. The catch covers only an unknown charset name; if it fired, english, male and
			// female would stay null.
			korean = new String(cursor.getString(5).getBytes(), "UTF-8");
			english = cursor.getString(6);
			male = cursor.getString(7);
			female = cursor.getString(8);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	public String getText()
	{
		// Any language other than "ko" gets the English text; china is never returned here.
		if (SeetalkApplication.languege.equals("ko"))
		{
			return korean;
		} else
		{
			return english;
		}
	}

	public Hashtable getData()
	{
		Hashtable hash = new Hashtable();

		// Numeric fields are boxed as Integer; a null string field makes Hashtable.put throw.
		hash.put("category", category);
		hash.put("type", type);
		hash.put("number", number);
		hash.put("china", china);
		hash.put("korean", korean);
		hash.put("english", english);
		hash.put("male", male);
		hash.put("female", female);

		return hash;
	}

	public static final class CreateDB implements BaseColumns
	{
		public static final String TABLE_NAME = "talkdata";
		public static final String CATEGORY = "category";
		public static final String TYPE = "type";
		public static final String NUMBER = "number";
		public static final String CHINA = "china";
		public static final String KOREAN = "korean";
		public static final String ENGLISH = "english";
		public static final String MALE = "male";
		public static final String FEMALE = "female";

		/**
		 * As in the other CreateDB classes, this holds the table name and columns without the
		 * CREATE TABLE keywords.
		 */
		public static final String CREATE = TABLE_NAME + "(" + _ID + " integer primary key autoincrement, " + CATEGORY + " integer, " + TYPE + " integer, " + NUMBER + " integer, " + CHINA + " text not null , " + KOREAN + " text not null , " + ENGLISH + " text not null , " + MALE + " text not null , " + FEMALE + " text not null );";
	}
}
