/*
 * Shows a list of JSON strings as rows, each with a zip code and an address. The constructor maps
 * each string to its index in the list, and getItemId reads that map. getView parses the row's
 * JSON and strips quote, comma and bracket characters from the address before showing it.
 */
package jp.co.norlarel.mamedroid.fudemameapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.co.fudemame.fudeandroid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends ArrayAdapter<String> {
    Context context;
    int layoutResId;
    /**
     * Maps each string to its index in the constructor's list. For duplicate strings the later
     * index overwrites the earlier one, so equal rows share one id.
     */
    HashMap<String,Integer> positions = new HashMap<String,Integer>();

    public AddressAdapter(Context context, int layoutResourceId, List<String> data) {
        super(context, layoutResourceId, data);

        for (int i = 0; i < data.size(); i++){
            positions.put(data.get(i), i);
        }

        this.context = context;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public long getItemId(int position) {
        String item = getItem(position);
        // The id comes from the map built in the constructor, so the item must have been in the
        // list at construction time.
        return positions.get(item);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("EditCard", "Kinof tag:" + position);
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The view is inflated without a parent, so the root's layout params from the XML are
            // not applied.
            view = inflater.inflate(layoutResId, null);
        }

        String json = getItem(position);
        String zipcode = "";
        String address = "";

        // "zip" is read before "name". If "name" is missing, the zip code is still shown and the
        // address stays empty. If the JSON cannot be parsed at all, both fields show empty.
        try	{
            JSONObject jsonobj = new JSONObject(json);
            zipcode = jsonobj.getString("zip");
            address = jsonobj.getString("name");
            // When "name" holds an array, for example ["Tokyo","Chiyoda"], removing quotes, then
            // commas, then brackets turns it into TokyoChiyoda, with the parts joined and no
            // separator.
            address = address.replaceAll("\"", "");
            address = address.replace(",", "");
            address = address.replace("[", "");
            address = address.replace("]", "");
        } catch	(JSONException e) {e.printStackTrace();}
        TextView zipcodeView = view.findViewById(R.id.txt_zipcode);
        zipcodeView.setText(zipcode);
        TextView addressView = view.findViewById(R.id.txt_add);
        addressView.setText(address);
        return view;
    }
}
