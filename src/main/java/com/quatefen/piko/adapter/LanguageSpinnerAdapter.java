/*
 * Builds the list and the label map once in the constructor; getView then only looks up the label
 * for its position. DEFAULT takes its label from string resources. Every other value takes its
 * java.util.Locale display name in that same language, with the first letter uppercased.
 * getPositionForItem lets a caller preselect the stored language.
 */
package com.quatefen.piko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.Einstellungen;
import com.quatefen.piko.models.Einstellungen.Locales;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Spinner with every app language, DEFAULT included, each labelled in its own language.
 */
public class LanguageSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private LayoutInflater inflater;
	/**
	 * This is the row layout resource. It must contain a TextView with id language_spinner_name.
	 */
	private int ViewId;
	
	private List<Locales> list;
	private Map<Locales, String> translation;
	
	
	public LanguageSpinnerAdapter(Context context, int spinnerItemViewId) {
		super();
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ViewId = spinnerItemViewId;
		
		// The enum order is the order shown and the positions that getPositionForItem returns.
		this.list = new ArrayList<Locales>(Arrays.asList(Locales.values()));
		
		this.translation = new HashMap<Locales, String>();
		for (Locales language : list) {
			if (language == Locales.DEFAULT) {
				translation.put(language, context.getResources().getString(R.string.language_default));
			} else {
				// The language's own name, e.g. "English", "Deutsch", "Français".
				Locale locale = Einstellungen.getLocale(language);
				String name = locale.getDisplayLanguage(locale);
				// Uppercasing uses the language's own locale, so that language's case rules apply.
				// An empty name is kept as is, because substring(0, 1) would throw on it.
				translation.put(language, name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1));
			}
		}
	}
	
	public int getPositionForItem(Locales language) {
		// Returns -1 for null.
		return (list.indexOf(language));
	}


	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, since the list never changes after construction.
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    { 
        if (convertView == null) {
        	// With a null parent, the root layout's size parameters are ignored.
        	convertView = this.inflater.inflate(ViewId, null);	
        }
        
        TextView name = (TextView) convertView.findViewById(R.id.language_spinner_name);
                
        // getItem returns the Locales value itself, which is the map's key type.
        name.setText(this.translation.get(getItem(position)));
        
        return convertView;
        
    }

}
