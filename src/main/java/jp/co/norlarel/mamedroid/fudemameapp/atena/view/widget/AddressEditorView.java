/*
 * Edits one address record through five single-line fields. inflateView builds the layout and
 * keeps the field references, bindData copies the record's non-empty parts into them, and
 * getZipcode reads the zipcode back. The search button only reports action code 1 to
 * kindofListener. A kind picked from the picker reaches setKindOfObject, which writes it onto the
 * same record. inflateView has to run before bindData, since bindData uses the field references
 * without a null check.
 */
package jp.co.norlarel.mamedroid.fudemameapp.atena.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.fudemame.fudeandroid.R;
import jp.co.norlarel.mamedroid.fudemameapp.export.ItemPicker;
import jp.co.norlarel.mamedroid.fudemameapp.export.TypefaceCache;
import jp.co.norlarel.mamedroid.fudemameapp.model.AddressItem;

public class AddressEditorView extends EditItemView implements View.OnClickListener {

	private SingleLineEditView zipcodeEdit;
	private SingleLineEditView regionEdit;
	private SingleLineEditView cityEdit;
	private SingleLineEditView streetEdit;
	private SingleLineEditView buildingEdit;

	public AddressEditorView(Context context) {
		super(context);
	}

	@Override
	protected void inflateView(Context context, ViewGroup parent) {
		// attachToRoot is false, so the inflated tree is held in rootView and is not added to
		// parent by this call.
		rootView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.edit_address_item, parent, false);
		zipcodeEdit = (SingleLineEditView)rootView.findViewById(R.id.txt_zipcode);
        regionEdit = (SingleLineEditView)rootView.findViewById(R.id.txt_region);
        cityEdit = (SingleLineEditView)rootView.findViewById(R.id.txt_city);
        streetEdit = (SingleLineEditView)rootView.findViewById(R.id.txt_street);
        buildingEdit = (SingleLineEditView)rootView.findViewById(R.id.txt_building);
        ViewGroup button = (ViewGroup)rootView.findViewById(R.id.btn_search);
        button.setOnClickListener(this);		
	}

    @Override
    protected void bindData() {
    	// item is the superclass's record; when it is null, no field is touched.
    	AddressItem addressItem = (AddressItem)item;
    	if(addressItem == null) {
    		return;
    	}
        // Null and empty parts are skipped, so setTextOcr never receives null (it calls equals on
        // its argument), and the field keeps whatever it already shows.
        if(( addressItem.getZipcode() != null) && (! addressItem.getZipcode().equals(""))) {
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
    }

    public String getZipcode() {
    	// Before inflateView has run this returns the empty string; otherwise getTextOcr also
    	// turns an untouched hint into the empty string.
    	if(zipcodeEdit != null) {
    		return zipcodeEdit.getTextOcr();
    	}
    	return "";
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The search button forwards action code 1 with this view; nothing happens when
            // kindofListener is unset.
            case R.id.btn_search:
                if (kindofListener != null) {
					kindofListener.onAction(this, 1);
                }
                break;
            case R.id.btn_kinof:
                // The picker lists TypefaceCache's addressEntries and hands the chosen entry to
                // setKindOfObject.
                ItemPicker.getInstance().showPairList(context, TypefaceCache.getInstance(context).addressEntries, new ItemPicker.ItemSelectListener() {
					
					@Override
					public void onItemSelected(Object item) {
						setKindOfObject(item);
					}
				});
                break;
            default:
                break;
        }
    }

	@Override
	public void setKindOfObject(Object item) {
		Log.d("OcrView", "MSG kindof select:" + item);
		AddressItem addressItem = (AddressItem)this.item;
		if(addressItem == null) {
			return;
		}
		// The selection is cast to String, so a picker entry of any other type throws
		// ClassCastException here.
		addressItem.setKindof((String)item);
		TypefaceCache.getInstance(context).getAddressLabel(addressItem.getKindof());
	}
}
