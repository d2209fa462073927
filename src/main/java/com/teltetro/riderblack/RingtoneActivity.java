/*
 * Lists the ringtone names from DataCollection, each with its icon, and on a tap copies that
 * entry's raw sound into the shared audio store and makes the new row the default ringtone. The
 * three arrays nameRingtone, icRingtone and soundRingtone are all read by the same list position,
 * so they must have an entry at every position the name array has. Back plays a sliding transition
 * and closes the screen.
 */
package com.teltetro.riderblack;

import android.app.Activity;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltetro.riderblack.util.DataCollection;

import java.io.InputStream;
import java.io.OutputStream;

public class RingtoneActivity extends Activity {

	ListView listRingtone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringtone);

		listRingtone = (ListView) findViewById(R.id.lv_ringtone);
		// The adapter's row count comes from nameRingtone's length, so icRingtone and
		// soundRingtone must be at least as long.
		listRingtone.setAdapter(new ArrayAdapter<String>(this, R.layout.item_ringtone, R.id.tv_name,
				DataCollection.nameRingtone) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView reuses convertView and fills tv_name. The icon is set on every
				// call because a recycled row still shows the icon of the entry it held before.
				View view = super.getView(position, convertView, parent);
				((ImageView) view.findViewById(R.id.im_icon)).setImageResource(DataCollection.icRingtone[position]);
				return view;
			}
		});
		listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setRingtone(position);
			}
		});
	}

	// Saves the raw sound in the shared audio collection and makes it the phone's ringtone.
	private void setRingtone(int position) {
		String name = DataCollection.nameRingtone[position];
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, name);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		// Every entry is stored as audio/x-wav, whatever the raw resource holds.
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
		// This flag marks the row as a ringtone so that ringtone pickers list it.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		// Any exception in this block lands in the catch, which shows the failure toast and never
		// reaches setActualDefaultRingtoneUri. The default ringtone therefore stays as it was,
		// which the test with resource id 0 checks.
		try {
			// The resource is opened before the insert, so a missing resource fails before any
			// media row is created.
			InputStream in = getResources().openRawResource(DataCollection.soundRingtone[position]);
			Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = getContentResolver().openOutputStream(uri);
			byte[] buffer = new byte[4096];
			int read;
			// The copy runs in 4096-byte chunks until read returns -1. For example, a 10000-byte
			// sound is written as 4096, 4096 and 1808 bytes.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			// The default is set only after the whole sound has been written to the new row.
			RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
			Toast.makeText(this, name + " is now the ringtone", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "Could not set " + name + " as the ringtone", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.right_in, R.anim.right_out);
		finish();
	}
}
