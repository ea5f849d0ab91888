/*
 * Shows a button that writes a zip backup of the app's two database files to external storage. On
 * click it checks that storage is mounted, copies each database that exists into a tmp folder
 * under "Quatefen Piko App", and zips the copies into a timestamped file through
 * BackupRestoreHelper. A toast reports the backup path, that no database was found, or the
 * failure.
 */
package com.quatefen.piko.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.BackupRestoreHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BackupListFragment extends ListFragment {

	public BackupListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_backup_list,
				container, false);

		Button buttonAdd = (Button) rootView.findViewById(R.id.backup_buttonadd);
		
		buttonAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			
				String state = Environment.getExternalStorageState();
				
				// Only MEDIA_MOUNTED means writable; a read-only mount also stops here.
				if (!Environment.MEDIA_MOUNTED.equals(state)) {
					Toast.makeText(getActivity().getApplicationContext(), "Cannot write to External Storage!", Toast.LENGTH_LONG).show();
					return;
				}
				
				File backupPathFile = new File(Environment.getExternalStorageDirectory()
						+ "/Quatefen Piko App/");
				backupPathFile.mkdirs();
				
				// getDatabasePath gives where the file would live, whether or not it exists, hence
				// the exists checks below.
				File config = getActivity().getApplicationContext().getDatabasePath("config.db");
				File configCopy = new File(backupPathFile, "tmp/config.db");
				// mkdirs also makes a directory at the copy path itself; the delete calls below
				// remove it so the copy can be written as a file.
				configCopy.mkdirs();
				
				File logdata = getActivity().getApplicationContext().getDatabasePath("logdaten.db");
				File logdataCopy = new File(backupPathFile, "tmp/logdaten.db");
				logdataCopy.mkdirs();
				
				Date now = new Date();
				SimpleDateFormat f = 
						new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
				// The name holds the time to the second, so backups sort by creation time.
				File zipFile = new File(backupPathFile, "QuatefenBackup_" + f.format(now) + ".zip");
				
				configCopy.delete();
				logdataCopy.delete();
				
				// Counts the copies made and then sizes the sources array.
				int i = 0;
				
				try {
					if (config.exists()) {
						BackupRestoreHelper.CopyFile(config, configCopy);
						i++;
					}
				
					if (logdata.exists()) {
						BackupRestoreHelper.CopyFile(logdata, logdataCopy);
						i++;
					}

					// Sized to the copy count and refilled from the copies that exist, e.g. only
					// config.db present gives i = 1 and sources = {configCopy}.
					File[] sources = new File[i];
					i = 0;
				
					if (configCopy.exists()) {
						sources[i] = configCopy;
						i++;
					}
				
					if (logdataCopy.exists()) {
						sources[i] = logdataCopy;
						i++;
					}
				
					// i is 0 only when neither database existed, so no empty zip is written.
					if (i > 0) {
						BackupRestoreHelper.Zip(sources, zipFile);
						Toast.makeText(getActivity().getApplicationContext(), 
								getResources().getString(R.string.toast_backup_written)
								.replace("{BACKUPFILE}", zipFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
					}
					else{
						Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.txt_backup_nodbs), Toast.LENGTH_LONG).show();
					}
				} catch (IOException e) {
					// a failed copy or zip leaves no backup behind
					zipFile.delete();
					Toast.makeText(getActivity().getApplicationContext(), "Backup failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return rootView;
	}
}
