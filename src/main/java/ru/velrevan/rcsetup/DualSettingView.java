/*
 * A settings row with separate front and rear text fields, built from its own layout through
 * SettingItem's constructor and filled in when starting values are given. The setters write only
 * while the matching box is visible, and hiding the front box also empties its field. A double tap
 * on an empty field fills it from the other side.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class DualSettingView extends SettingItem {

	private EditText frontInput;
	private EditText rearInput;
	
	public DualSettingView(Context context, int titleRes, ViewGroup parent, String frontVal, String rearVal){
		super(context, R.layout.item_settingsfr, titleRes, parent);
		
		frontInput = (EditText)rootView.findViewById(R.id.settingValueFront);
		if(frontVal != null)
			frontInput.setText(frontVal);

		rearInput = (EditText)rootView.findViewById(R.id.settingValueRear);
		if(rearVal != null)
			rearInput.setText(rearVal);
		
		frontInput.setOnClickListener(new DoubleClickListener() {
			@Override
			public void onDoubleClick(View v) {
				// Double-tapping an empty field copies the value from the opposite side, which makes
				// symmetric front and rear values quick to enter.
				if(getFrontValue().equals("")){
					frontInput.setText(getRearValue());
				}
			}
		});

		rearInput.setOnClickListener(new DoubleClickListener() {
			@Override
			public void onDoubleClick(View v) {
				if(getRearValue().equals("")){
					rearInput.setText(getFrontValue());
				}
			}
		});
	}
	
	public String getFrontValue(){
		return frontInput.getText().toString();
	}
	
	public void setFrontValue(String value){
		// A null value or a hidden front box leaves the field unchanged, so a row hidden by
		// setFrontVisible(false) stays empty.
		if(value != null && rootView.findViewById(R.id.boxFront).getVisibility() == View.VISIBLE){
			frontInput.setText(value);
		}
	}
	
	public void setFrontVisible(boolean visible){
		View frontBox = rootView.findViewById(R.id.boxFront);
		if(visible){
			frontBox.setVisibility(View.VISIBLE);
		}
		else {
			frontBox.setVisibility(View.GONE);
			// Emptied so that getFrontValue returns "" while the front box is hidden, not a stale
			// value.
			frontInput.setText("");
		}
	}
	
	public String getRearValue(){
		return rearInput.getText().toString();
	}
	
	public void setRearValue(String value){
		// Same rule as setFrontValue, checked against the rear box.
		if(value != null && rootView.findViewById(R.id.boxRear).getVisibility() == View.VISIBLE){
			rearInput.setText(value);
		}
	}
}
