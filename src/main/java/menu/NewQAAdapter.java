/*
 * Adapter that fills each list row from two parallel string arrays, data for the first text and
 * data1 for the second. Each row gets a fixed icon and background. Its second image shows VG's
 * connection state only on the row at position VG.N_Imp_Predefinito_Ultimo.
 */
package menu;

import Base.VG;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.luca.Lib_DataEntry.R;

public class NewQAAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private String[] data;
	private String[] data1;
	private String[] data2;
	private String data3;
	
	public NewQAAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	public void setData(String[] data){
		this.data=data;
	}
	public void setData1(String[] data1){
		this.data1=data1;
	}
	public void setData2(String[] data2){
		this.data2=data2;
	}
	public void setData3(String data3){
		this.data3=data3;
	}
	
	/**
	 * The count comes only from data, so setData must be called before the list is shown. data1
	 * must be at least as long as data, or getView fails on the extra positions.
	 */
	public int getCount() {
		return data.length;
	}

	public Object getItem(int item) {
		return data[item];
	}
	
	public Object getItem1(int item1) {
		return data1[item1];
	}
	public Object getItem2(int item2) {
		return data2[item2];
	}
	

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// rowimp is inflated only when no recycled view is passed in. Its child views are cached
		// in a ViewHolder stored as the tag, so a recycled row skips the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.rowimp, null);

			holder = new ViewHolder();
			holder.mTitleText = (TextView) convertView.findViewById(R.id.textView2);
			holder.mTitleText1 = (TextView) convertView.findViewById(R.id.textView3);
			
			holder.imgg = (ImageView) convertView.findViewById(R.id.icona_St);
			
			holder.imgg1 = (ImageView) convertView.findViewById(R.id.i_more1);
			
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.Rl_Fondo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTitleText.setText(data[position]);
		holder.mTitleText1.setText(data1[position]);
		
		holder.imgg.setImageResource(R.drawable.impianto);
		
		holder.rowLayout.setBackgroundResource(R.drawable.row);

		
		if(position == VG.N_Imp_Predefinito_Ultimo)	{
			// Values 0, 1 and 2 pick v_s, v_a and v_b. Any other value sets nothing, so imgg1
			// keeps the image from the view's previous binding.
			switch(VG.Connetti_Imp_Predefinito_Ultimo)	{
			case 0:
				holder.imgg1.setImageResource(R.drawable.v_s);
				break;
			case 1:
				holder.imgg1.setImageResource(R.drawable.v_a);
				break;
			case 2:
				holder.imgg1.setImageResource(R.drawable.v_b);
				break;
			default: break;
			}
		} else	{
			// Every other row gets v_s, which resets recycled views that last showed v_a or v_b.
			holder.imgg1.setImageResource(R.drawable.v_s);
		}

		return convertView;
	}



	static class ViewHolder {
		TextView mTitleText;
		
		TextView mTitleText1;
		ImageView imgg;
		ImageView imgg1;
		
		RelativeLayout rowLayout;
	}

}
