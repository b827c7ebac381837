/*
 * Edits one Addresses database row through label, zipcode, region, city, street, building and
 * station fields, and writes the edits back into an AppContacts. inflateItemView builds the fields
 * and wires the search and kind buttons, and bindData fills the fields from dataObject.
 * applyZipcodeResult overwrites the zipcode and the first three address parts from a lookup reply.
 * bindContacts copies every field back onto the row and adds the row to the contact's address
 * list. The label field shows a localized kind name: bindData produces it with
 * DataManager2.localizeAddressKind, and bindContacts turns it back with reverseAddressKind.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses;
import jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.AppContacts;
import jp.co.norlarel.mamedroid.fudemameapp.api.http.KindOfPicker;
import jp.co.norlarel.mamedroid.fudemameapp.data.DataManager2;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedAddressEditorView extends EditItemView2 implements View.OnClickListener {

	private SingleLineEditView labelEdit;
	private SingleLineEditView zipcodeEdit;
	private SingleLineEditView regionEdit;
	private SingleLineEditView cityEdit;
	private SingleLineEditView streetEdit;
	private SingleLineEditView buildingEdit;
	private SingleLineEditView stationEdit;

	public ExtendedAddressEditorView(Context context) {
		super(context);
	}

	@Override
	protected void inflateItemView(Context context, ViewGroup parent) {
		itemView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.edit_address_item2, parent, false);
		labelEdit = (SingleLineEditView)itemView.findViewById(R.id.txt_label);
		zipcodeEdit = (SingleLineEditView)itemView.findViewById(R.id.txt_zipcode);
        regionEdit = (SingleLineEditView)itemView.findViewById(R.id.txt_region);
        cityEdit = (SingleLineEditView)itemView.findViewById(R.id.txt_city);
        streetEdit = (SingleLineEditView)itemView.findViewById(R.id.txt_street);
        buildingEdit = (SingleLineEditView)itemView.findViewById(R.id.txt_building);
        stationEdit = (SingleLineEditView)itemView.findViewById(R.id.txt_station);
        // The same local is reused for the kind button; both buttons share this view's onClick,
        // which tells them apart by id.
        ViewGroup button = (ViewGroup) itemView.findViewById(R.id.btn_search);
        button.setOnClickListener(this);
        button = (ViewGroup)itemView.findViewById(R.id.btn_kinof);
        button.setOnClickListener(this);
	}

    @Override
    protected void bindData () {
        Addresses addressItem = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses) dataObject;
        if(addressItem == null) {
    		return;
    	}
        // A stored kind wins and is shown localized. Only when it is empty does the free-text
        // label fill in, and it is also copied into kindof so the row's kind is no longer empty.
        if((addressItem.getKindof() != null) && (! addressItem.getKindof().equals(""))) {
			labelEdit.setTextOcr(DataManager2.getInstance(context).localizeAddressKind(addressItem.getKindof()));
        } else if((addressItem.getLabel() != null) && (! addressItem.getLabel().equals(""))) {
			addressItem.setKindof(addressItem.getLabel());
			labelEdit.setTextOcr(addressItem.getLabel());
        }
        // Each part is set only when non-empty, since setTextOcr calls equals on its argument and
        // would fail on null.
        if((addressItem.getZipcode() != null) && (! addressItem.getZipcode().equals(""))) {
        	zipcodeEdit.setTextOcr(addressItem.getZipcode());
        }
        if((addressItem.getRegion() != null) && (! addressItem.getRegion().equals(""))) {
        	regionEdit.setTextOcr(addressItem.getRegion());
        }
        if((addressItem.getCity() != null) && (! addressItem.getCity().equals(""))) {
        	cityEdit.setTextOcr(addressItem.getCity());
        }
        if((addressItem.getStreet() != null) && (! addressItem.getStreet().equals(""))) {
        	streetEdit.setTextOcr(addressItem.getStreet());
        }
        if((addressItem.getBuilding() != null) && (! addressItem.getBuilding().equals(""))) {
        	buildingEdit.setTextOcr(addressItem.getBuilding());
        }
        if((addressItem.getStation() != null) && (! addressItem.getStation().equals(""))) {
        	stationEdit.setTextOcr(addressItem.getStation());
        }
    }

    public String getZipcode() {
    	if(zipcodeEdit != null) {
    		return zipcodeEdit.getTextOcr();
    	}
    	return "";
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                // Forwards action code 1 with this view to kinofClickListener, if one is set.
                if (kinofClickListener != null) {
					kinofClickListener.onAction(this, 1);
                }
                break;
            case R.id.btn_kinof:
				// The chosen kind goes only into the label field as text; dataObject is not
				// changed until bindContacts reads the field back.
				KindOfPicker.getInstance().showAddressKindPicker(context, new KindOfPicker.OnKindSelectedListener() {
					@Override
					public void onSelected(Object item) {
						labelEdit.setTextOcr((String) item);
					}
				});
                break;
            default:
                break;
        }
    }

	@Override
	public void setKinofObject(Object item) {
		Log.d("OcrView", "MSG kinof select:" + item);
		Addresses addressItem = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses)dataObject;
		if(addressItem == null) {
			return;
		}
		// The item is cast to String and stored as the row's kind.
		addressItem.setKindof((String)item);
		DataManager2.getInstance(context).localizeAddressKind(addressItem.getKindof());
	}

	public void applyZipcodeResult(String zipcodeJson) {
		Log.d("OcrView", "Zip code result:" + zipcodeJson);
		JSONObject rootObject = null;
		try {
			rootObject = new JSONObject(zipcodeJson);
			// The reply is parsed as a JSON object with a string zip field and a name field
			// holding the address parts. Missing fields or malformed text throw JSONException,
			// which is printed; a zipcode already set before the failure stays.
			String zipcode = rootObject.getString("zip");
			zipcodeEdit.setTextOcr(zipcode);
			// "name" holds a list of region, city and street
			String data = rootObject.getString("name");
			// Quotes and brackets are stripped so that array text such as ["A","B","C"] becomes
			// A,B,C and splits into three parts: A goes to region, B to city and C to street.
			data = data.replaceAll("\"", "");
			data = data.replace("[", "");
			data = data.replace("]", "");
			String[] datas = data.split(",");
			// A shorter list fills only the leading fields: two parts set city and region and
			// leave the street field as it was.
			if(datas.length >= 3) {
				streetEdit.setTextOcr(datas[2]);
			}
			if(datas.length >= 2) {
				cityEdit.setTextOcr(datas[1]);
			}
			if(datas.length >= 1) {
				regionEdit.setTextOcr(datas[0]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void bindContacts(AppContacts info) {
		Addresses addressItem = (jp.co.norlarel.mamedroid.fudemameapp.atena.database.db.Addresses) dataObject;

		if(addressItem == null) {
			return;
		}
		// The localized label is mapped back to the stored kind; an empty label, including one
		// still showing its hint, clears the kind.
		if((labelEdit.getTextOcr() != null) && (! labelEdit.getTextOcr().equals(""))) {
			String label = DataManager2.getInstance(context).reverseAddressKind(labelEdit.getTextOcr());
			addressItem.setKindof(label);
		} else {
			addressItem.setKindof("");
		}
		// Every field is copied even when empty, so the empty string from getTextOcr overwrites
		// any earlier value on the row.
		addressItem.setZipcode(zipcodeEdit.getTextOcr());
		addressItem.setRegion(regionEdit.getTextOcr());
		addressItem.setCity(cityEdit.getTextOcr());
		addressItem.setStreet(streetEdit.getTextOcr());
		addressItem.setBuilding(buildingEdit.getTextOcr());
		// A null default flag becomes false; an existing true or false is kept.
		if(addressItem.getIsDefaultAddress() == null) {
			addressItem.setIsDefaultAddress(false);
		}
		addressItem.setStation(stationEdit.getTextOcr());
		if(info.mAddresses == null) {
			info.mAddresses = new ArrayList<>();
		}
		// contains goes through equals, so binding the same row object again adds no second entry.
		if(!info.mAddresses.contains(addressItem)) {
			info.mAddresses.add(addressItem);
		}
	}
}
