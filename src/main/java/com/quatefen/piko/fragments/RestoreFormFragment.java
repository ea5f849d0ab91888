/*
 * Shows one backup zip and offers to delete, restore or share it. The path comes from the
 * "selectedBackup" intent extra, read in onAttach, which runs before onCreateView uses it for the
 * label and all three buttons. Delete and restore first ask for a yes/no answer in a
 * non-cancelable dialog. Restore unpacks the zip into a "recovery" folder under the app's files
 * directory and closes the activity, showing a pending message. Share passes the file to a chooser
 * as a FileProvider URI.
 */
package com.quatefen.piko.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quatefen.piko.app.R;
import com.quatefen.piko.helper.BackupRestoreHelper;

import java.io.File;

public class RestoreFormFragment extends Fragment {
    /**
     * Full path of the backup zip; stays null when the intent has no extras, and the dialogs need
     * it to be set.
     */
    String BackupFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_restore_form, container, false);

        ((Button) rootView.findViewById(R.id.delete_backup)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getResources().getString(R.string.button_delete_backup));
                // The {BACKUPFILE} placeholder in the question text is replaced by the full backup
                // path.
                builder.setMessage(getResources()
                        .getString(R.string.txt_delete_backup_question)
                        .replace("{BACKUPFILE}", BackupFile))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // delete backup file
                                    File backupFile = new File(BackupFile);
                                    // The activity closes only when the file is gone; otherwise
                                    // the backup stays shown.
                                    if (backupFile.delete())
                                        getActivity().finish(); // close activity
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.button_no), null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        ((Button) rootView.findViewById(R.id.restore_backup)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(getResources().getString(R.string.button_restore_backup));
                builder.setMessage(getResources()
                        .getString(R.string.txt_restore_backup_question)
                        .replace("{BACKUPFILE}", BackupFile))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // unzip backup into recovery directory
                                    File recoveryDir = new File(getActivity().getFilesDir() + "/recovery/");
                                    // Creates the folder and any missing parents; an existing
                                    // folder is left as it is.
                                    recoveryDir.mkdirs();

                                    File backupFile = new File(BackupFile);
                                    // The zip's contents go into recoveryDir; the activity closes
                                    // only if no exception is thrown here.
                                    BackupRestoreHelper.UnZip(backupFile, recoveryDir);

                                    Toast.makeText(getActivity().getApplicationContext(),
                                            getActivity().getResources().getString(R.string.txt_restore_backup_pending),
                                            Toast.LENGTH_LONG).show();

                                    // close activity
                                    getActivity().finish();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    // a restore that failed partway is not applied at the next start
                                    File[] partial = new File(getActivity().getFilesDir() + "/recovery/").listFiles();
                                    // Only top-level entries are removed, and File.delete doesn't
                                    // remove a folder that still has content.
                                    for (int i = 0; partial != null && i < partial.length; i++)
                                        partial[i].delete();
                                    Toast.makeText(getActivity().getApplicationContext(), "Restore failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.button_no), null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        ((Button) rootView.findViewById(R.id.share_backup)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The authority must match the FileProvider the app declares; a file outside
                    // its configured paths throws IllegalArgumentException, which is only logged
                    // below.
                    Uri fileURI = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.quatefen.piko.fileprovider", new File(BackupFile));
                    Intent backupIntent = new Intent();
                    backupIntent.setAction(Intent.ACTION_SEND);
                    backupIntent.putExtra(Intent.EXTRA_STREAM, fileURI);
                    // Marks the attached stream as a zip so the chooser offers apps that accept
                    // that type.
                    backupIntent.setType("application/zip");

                    startActivity(Intent.createChooser(backupIntent, getResources().getText(R.string.button_share)));
                } catch (IllegalArgumentException e) {
                    Log.e("File Selector", "The selected file can't be shared: " + BackupFile);
                }
            }
        });

        TextView txtBackupName = (TextView) rootView.findViewById(R.id.backupfile_name);
        // Shows the full path, not just the file name.
        txtBackupName.setText(BackupFile);

        return rootView;
    }

    /**
     * Runs before onCreateView, so BackupFile is already set when the label and button handlers
     * read it.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        // load selected backup file
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            BackupFile = extras.getString("selectedBackup");
        }
    }
}
