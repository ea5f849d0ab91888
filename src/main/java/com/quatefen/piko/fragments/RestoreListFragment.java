/*
 * Lists backup zips found in a fixed folder on external storage and hands the chosen file's full
 * path to the host activity. onAttach sets up the folder, the name filter and the host as
 * listener, and it throws if the host does not implement OnRestoreSelectedListener. The list is
 * read again on every onResume and whenever the refresh button is tapped.
 */
package com.quatefen.piko.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quatefen.piko.app.R;

import java.io.File;
import java.io.FilenameFilter;

public class RestoreListFragment extends ListFragment {
    private OnRestoreSelectedListener mListener;
    /**
     * Names from the last refresh; list row positions index straight into this array.
     */
    private String[] files;
    File BackupDirectory;
    FilenameFilter ff;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_restore_list, container, false);

        Button btnButton = (Button) rootView.findViewById(R.id.restore_list_refresh);
        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshList();
            }
        });

        return rootView;
    }

    private void RefreshList() {
        // File.list gives null when the folder can't be read or isn't a directory; an empty array
        // then shows an empty list.
        files = BackupDirectory.list(ff);

        if (files == null) {
            files = new String[0];
        }

        // A new adapter is set each time, so the rows always match the current files array.
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, files));
    }

    @Override
    public void onResume() {
        super.onResume();
        RefreshList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        BackupDirectory = new File(Environment.getExternalStorageDirectory() + "/Quatefen Piko App/");
        // Creates the folder if needed so the first listing finds it; an existing folder is left
        // as it is.
        BackupDirectory.mkdirs();

        ff = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Only files named like QuatefenBackup_*.zip are listed.
                return name.startsWith("QuatefenBackup_") && name.endsWith(".zip");
            }
        };

        // Check that the activity implements the callback interface
        try {
            // A host that does not implement the interface fails here, at attach time, with a
            // clearer message.
            mListener = (OnRestoreSelectedListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " muss OnRestoreSelectedListener implementieren");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Builds the full path from the folder and the name at the clicked row, e.g.
        // "<folder>/QuatefenBackup_x.zip".
        mListener.onRestoreSelected(BackupDirectory.getPath() + "/" + files[position]);
    }

    public interface OnRestoreSelectedListener {

        public void onRestoreSelected(String backupFile);
    }
}
