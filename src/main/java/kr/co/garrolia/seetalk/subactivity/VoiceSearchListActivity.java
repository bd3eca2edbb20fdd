/*
 * Lists audio files from the device's external media store whose names end in ".mp3" or ".wav",
 * and returns the tapped file's path as the "filePath" extra. makeLayout fills fileList through
 * searchVoiceFile before building the adapter on it. The item-click listener and the adapter then
 * both read that same list by position. The back button finishes with RESULT_CANCELED and no data.
 */
package kr.co.garrolia.seetalk.subactivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import kr.co.garrolia.common.ControlUtil;
import kr.co.garrolia.seetalk.CommonActivity;
import kr.co.garrolia.seetalk.ko.R;

public class VoiceSearchListActivity extends CommonActivity
{
	private ListView listView;
	private FileListAdapter listAdapter;
	private RelativeLayout topLayout;
	private ArrayList<String> fileList;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// 레이아웃 구성
		makeLayout();
	}
	
	private void makeLayout()
	{
		makeRootView();
		
		// Must run before the adapter is created further down, because the adapter is handed
		// fileList directly.
		searchVoiceFile();

		// 그룹 리스트뷰
		listView = new ListView( this );
		listView.setDivider( new ColorDrawable( Color.parseColor( "#cccccc" ) ) );
		listView.setDividerHeight( 1 );
		listView.setBackgroundColor( Color.WHITE );
		listView.setLayoutParams( ControlUtil.getFixedLayoutParams( Gravity.LEFT | Gravity.TOP, 0, 104, 640, 1032 ) );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				Intent intent = new Intent();
				// The ListView position indexes fileList directly; no header rows shift it.
				intent.putExtra( "filePath", fileList.get( position ) );
				setResult( RESULT_OK, intent );
				finish();
			}
		});
		rootView.addView( listView );
		
		// 데이터 준비
		listAdapter = new FileListAdapter( VoiceSearchListActivity.this, R.layout.listitem, fileList );
		listView.setAdapter( listAdapter );
		
		// 상단 레이어 설정
		makeTop();
	}

	private void makeTop()
	{
		topLayout = ControlUtil.createLayer( "top", this, rootView, 0, 0, 640, 104, Gravity.TOP | Gravity.CENTER_HORIZONTAL );
		ControlUtil.createImageView( getString( R.string.newtalk_file_list ), this, topLayout, 0, 0, 640, 104, R.drawable.bg_top_home, Gravity.TOP | Gravity.CENTER_HORIZONTAL );
		
		makeTitleText( topLayout, "", "#555555" );
		
		Button btnMenu = ControlUtil.createButton("btnMenu", this, topLayout, 0, 0, 106,96, R.drawable.btn_back, R.drawable.btn_back_ov, Gravity.LEFT | Gravity.TOP );
		btnMenu.setOnClickListener( new View.OnClickListener()
		{
			@Override
            public void onClick( View v )
            {
				setResult( RESULT_CANCELED, null );
				finish();
            }
		});
	}
	
	// 파일 목록 가져오기
	private void searchVoiceFile()
	{
		fileList = new ArrayList<String>();
		
		// Asks for all columns of every external audio entry, with no filter and no sort order.
		Cursor cursor = getContentResolver().query( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null );

		// A null or empty cursor leaves fileList empty, so the list shows no rows.
		if( cursor != null && cursor.getCount() > 0 )
		{
			cursor.moveToFirst();

			while( cursor.isAfterLast() == false )
			{
				// Looked up on every row; getColumnIndexOrThrow throws if the DATA column is
				// absent.
				int column_index = cursor.getColumnIndexOrThrow( MediaStore.Audio.Media.DATA );
				String path = cursor.getString( column_index );

				File file = new File( path );
				// endsWith is case-sensitive, so "song.mp3" is kept while "song.MP3" is skipped.
				if( file.getName().endsWith( ".mp3" ) == true || file.getName().endsWith( ".wav" ) == true )
				{
					fileList.add( file.getPath() );
				}

				cursor.moveToNext();
			}
		}
		// Closed outside the count check so an empty cursor is closed as well.
		if( cursor != null )
		{
			cursor.close();
		}
	}

// A D A P T E R
    class FileListAdapter extends ArrayAdapter<String>
	{
		private Context context;
		private ArrayList<String> fileList;
		private int resourId;

		public FileListAdapter( Context context, int textViewResourceId, ArrayList<String> objects )
		{
			super( context, textViewResourceId, objects );

			this.context = context;
			this.fileList = objects;
			resourId = textViewResourceId;
		}

		public void setData( ArrayList<String> objects )
		{
			this.fileList = objects;
		}

		@Override
		public int getCount()
		{
			return fileList != null ? fileList.size() : 0;
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			LayoutInflater vi = null;
			// Recycled rows are reused, so the title view may already exist inside them.
			View view = convertView;

			if( view == null )
			{
				vi = ( LayoutInflater )context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				view = vi.inflate( resourId, parent, false );
			}

			String filePath = fileList.get( position );
			
			AbsListView.LayoutParams param = new AbsListView.LayoutParams( ControlUtil.convertWidth( 640 ), ControlUtil.convertHeight( 91 ) );
			// Reapplied on every call so both fresh and recycled rows are 91 units high.
			view.setLayoutParams( param );

			// A null entry leaves a recycled row showing whatever path it last held.
			if( filePath != null )
			{
				// 제목 (재사용된 뷰에는 이미 만들어진 텍스트뷰가 있다)
				TextView textTitle = ( TextView )view.findViewById( com.google.android.gms.R.id.test );
				if( textTitle == null )
				{
					textTitle = ControlUtil.createTextView( "take", context, ( ViewGroup )view, filePath, Gravity.LEFT | Gravity.CENTER_VERTICAL, 28, Color.parseColor( "#555555" ), 20, 0, 600, 91, Gravity.LEFT | Gravity.CENTER_VERTICAL );
					textTitle.setId( com.google.android.gms.R.id.test );
					// The typeface is set only when the view is created; recycled rows keep it
					// from then on.
					ControlUtil.setTypeface( textTitle, application.typefaceKor );
				}
				else
				{
					textTitle.setText( filePath );
				}
			}

			return view;
		}
	}
}
