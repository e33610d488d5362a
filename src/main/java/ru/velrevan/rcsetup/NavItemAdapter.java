package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NavItemAdapter extends ArrayAdapter<NavItem>{

	private Context context; 

	public NavItemAdapter(Context context, int resourceId, List<NavItem> items) { 
		super(context, resourceId, items); 
		this.context = context; 
	} 
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		View itemView = convertView;
		// The row is inflated only when no convertView is passed; icon and title are set on every
		// call, so a reused row shows its new item.
		NavItem rowItem = getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.item_nav, parent,false);
		}
		((ImageView) itemView.findViewById(R.id.image)).setImageResource(rowItem.getIcon());
		((TextView) itemView.findViewById(R.id.text)).setText(rowItem.getTitle());
		 
		return itemView; 
	} 


}
