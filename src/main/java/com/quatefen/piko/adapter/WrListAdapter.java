package com.quatefen.piko.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatefen.piko.app.R;
import com.quatefen.piko.models.WechselrichterStatus;

import java.text.DecimalFormat;
import java.util.ArrayList;

import FenraVan.InverterStatus;

/**
 * One row per inverter below the live view: name, status, current power and today's energy.
 */
public class WrListAdapter extends BaseAdapter {

	/**
	 * At most one decimal and no trailing zero: 12.34 shows as "12.3", 5.0 as "5".
	 */
	private DecimalFormat df = new DecimalFormat("0.#");

    private Activity activity;
    private ArrayList<WechselrichterStatus> data;
    /**
     * Static, so each new adapter replaces the inflater used by every instance.
     */
    private static LayoutInflater inflater=null;

    public WrListAdapter(Activity a, ArrayList<WechselrichterStatus> d) {
        activity = a;
        data=d;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the inverter's primary key, so it follows the inverter rather than its
        // position in the list.
        return data.get(position).getWechselrichterPrimaryKey();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row keeps its views; every text and the power colour are set again below, so
        // nothing from the previous inverter remains.
        if (convertView==null)
            vi = inflater.inflate(R.layout.wr_list_row, null);

        TextView name = (TextView)vi.findViewById(R.id.wr_name);
        TextView state = (TextView)vi.findViewById(R.id.wr_status);
        TextView current = (TextView)vi.findViewById(R.id.wr_current);
        TextView daily = (TextView)vi.findViewById(R.id.wr_daily);

        WechselrichterStatus status = data.get(position);

        name.setText(status.getWechselrichterName());
        state.setText(getStatusText(activity, status.getWechselrichterStatus()));
        // The unit follows without a space: 1234.56 shows as "1234.6W".
        current.setText(df.format(status.getWechselrichterAktuell()) + "W");
        current.setTextColor(activity.getResources().getColor(getPowerColor(status.getWechselrichterAktuell())));
        daily.setText(df.format(status.getWechselrichterTagesenergie()) + "kWh");

        return vi;
    }

	@Override
	public boolean isEmpty() {
		return (!(data.size() > 0));
	}

	/**
	 * The status arrives as the name of an InverterStatus.StatusType (e.g. "EINSPEISEN_MPP") and is
	 * shown as its text; an unknown or missing name is shown as it is.
	 */
	static String getStatusText(Activity activity, String statusName) {
		if (statusName == null) return "";
		int res;
		try {
			// valueOf is case-sensitive and throws IllegalArgumentException for any other name,
			// which the catch turns into the raw text; a known constant not listed, such as
			// EINSPEISEN, gets the default text.
			switch (InverterStatus.StatusType.valueOf(statusName)) {
				case AUS: res = R.string.liveview_status_AUS; break;
				case LEERLAUF: res = R.string.liveview_status_LEERLAUF; break;
				case ANFAHREN: res = R.string.liveview_status_ANFAHREN; break;
				case EINSPEISEN_MPP: res = R.string.liveview_status_EINSPEISEN_MPP; break;
				case ABGEREGELT_EINSPEISEN: res = R.string.liveview_status_ABGEREGELT_EINSPEISEN; break;
				default: res = R.string.liveview_status_EINSPEISEN; break;
			}
		}
		catch (IllegalArgumentException e) {
			return statusName;
		}
		return activity.getResources().getString(res);
	}

	/**
	 * Zero is grey, output green and a negative value (drawn from the AC side) orange. Every case
	 * sets a colour, so recycled rows never keep an old one.
	 */
	static int getPowerColor(double power) {
		if (power == 0) return R.color.gray_light;
		return power > 0 ? R.color.quatefen_green : R.color.orange;
	}
}
