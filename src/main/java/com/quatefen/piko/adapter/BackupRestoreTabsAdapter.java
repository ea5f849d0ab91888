/*
 * Supplies a two-page pager: page 0 is the backup list and page 1 the restore list, each titled
 * from a string resource.
 */
package com.quatefen.piko.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quatefen.piko.app.R;
import com.quatefen.piko.fragments.BackupListFragment;
import com.quatefen.piko.fragments.RestoreListFragment;

public class BackupRestoreTabsAdapter extends FragmentPagerAdapter {

	private Context ctx;
    
    public BackupRestoreTabsAdapter(FragmentManager fm, Context context) {
        super(fm);
        ctx = context;
    }
 
    @Override
    public CharSequence getPageTitle(int position) {
        switch(position){
	        case 0 : return ctx.getResources().getString(R.string.tab_name_backup);
	        case 1 : return ctx.getResources().getString(R.string.tab_name_restore);
	        
        }
        return null;
    }
 
    @Override
    public Fragment getItem(int index) {
        // A new fragment is built on each call, but FragmentPagerAdapter asks for one only when
        // that page's fragment is not already held by the FragmentManager.
        switch (index) {
        case 0:
            // Backup tab
            return new BackupListFragment();
        case 1:
            // Restore tab
            return new RestoreListFragment();
        }
 
        return null;
    }
 
    /**
     * This must match the cases in getPageTitle and getItem, or the pager reaches a null page.
     */
    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 2;
    }
 
}
