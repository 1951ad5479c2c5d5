/*
 * Switches a two-tab header between a map tab and a list tab. The selected state of the tab
 * container records which tab is active: selected means map and unselected means list. A click on
 * either tab flips that state and recolors both labels, but only when the state actually changes.
 */
package tw.dorlenor.com.a259;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityHouse extends Activity implements View.OnClickListener {
	
	private TextView mTabMap, mTabList;
	private LinearLayout mTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house);
		
		mTabMap = (TextView) findViewById(R.id.tab_map);
		mTabList = (TextView) findViewById(R.id.tab_list);
		mTab = (LinearLayout) findViewById(R.id.tab);
		
		mTabMap.setOnClickListener(this);
		mTabList.setOnClickListener(this);
		
		// Starts on the map tab. The label colors stay as the layout defines them until a tab
		// click changes the state.
		mTab.setSelected(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_map:
			// This guard makes a repeat click on the tab that is already active do nothing.
			if(!mTab.isSelected()) {
				mTab.setSelected(true);
				mTabMap.setTextColor(getResources().getColor(R.color.white));
				mTabList.setTextColor(getResources().getColor(R.color.branch_goods_info_text));
			}
			break;
		case R.id.tab_list:
			if(mTab.isSelected()) {
				mTab.setSelected(false);
				mTabMap.setTextColor(getResources().getColor(R.color.branch_top_bar_text));
				mTabList.setTextColor(getResources().getColor(R.color.white));
			}
			break;
		}
	}
}
