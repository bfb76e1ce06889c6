/*
 * Shows a city list with title rows and supports a fast-scroll letter index. buildSectionIndex
 * runs once, from the constructor. It maps each section key (an uppercase pinyin initial, "#" or
 * "@") to the row where that section starts, and it fills in skipped letters so every letter
 * between two present ones has a row. getSections exposes the sorted keys. getPositionForSection
 * and getSectionForPosition translate between those keys and rows through positionMap. Title rows
 * are styled differently and cannot be clicked.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.util.TypedValue;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.model.CityInfo;
import com.pelrirex.traveller_shandong.util.AppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 可索引的城市列表适配器<br />
 * 
 * 支持{@link SectionIndexer}
 * 
 *
 */
public final class CityIndexAdapter extends BaseAdapter implements SectionIndexer{

	private Context context;
	private List<CityInfo> cities;
	/**
	 * Maps a section key to the index of its first row. A filled-in letter points at the row of
	 * the next letter that is present.
	 */
	private HashMap<String, Integer> positionMap = new HashMap<String, Integer>();
	private LayoutInflater inflater;
	private String[] sectionTitles;
	
	public CityIndexAdapter(Context context, List<CityInfo> cities) {
		this.context = context;
		this.cities = cities;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		buildSectionIndex(this.cities);
	}

	public int getCount() {
		return cities.size();
	}

	public Object getItem(int position) {
		return cities.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CityInfo city = cities.get(position);
		CityViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.travel_city_search_item,
					null);
			holder = new CityViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tvCityName);
			holder.background = (LinearLayout) convertView
					.findViewById(R.id.llItemBg);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		holder.nameView.setText(city.CN);
		
		// Text size is set in pixels because getDimension already returns a pixel value, so a
		// scaled unit here would scale it twice.
		if(city.rank==CityInfo.RANK_TITLE||city.rank==CityInfo.RANK_HOT_TITLE){
			holder.background.setBackgroundResource(R.color.sort_city_bg);
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_sort));
		} else {
			holder.background.setBackgroundResource(R.drawable.item_selector);
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));
		}
		return convertView;
	}

	public int getPositionForSection(int section) {
		// Section numbers are shifted by one: section 1 reads sectionTitles[0]. Section 0, or any
		// number past the end, also falls back to sectionTitles[0]. With titles [#, A, B], section
		// 2 gives "A" and returns A's first row.
		if (section > 0 && section < sectionTitles.length + 1){
             section = section - 1;
         } else {
             section = 0; 
         }
         String firstchar = sectionTitles[section];
         return positionMap.get(firstchar);
     }
	
	public int getSectionForPosition(int position) {
		 int pos = 0;
         // Returns the first i whose start row, from getPositionForSection, lies past position
         // while the previous index pos does not. If no i does, it returns the last index checked.
         for (int i = 0; i < sectionTitles.length; i++) {
                     int newsection = getPositionForSection(i);
                     if (newsection > position && pos <= position){
                             return i;
                     }
                     pos = i;
         }
         return pos;
 }
	
	public Object[] getSections() {
		 return sectionTitles;
	}

	private void buildSectionIndex(List<CityInfo> cities) {
		
		String firstchar;
		String chongqing = context.getResources().getString(R.string.chongqing);
		String xiamen = context.getResources().getString(R.string.xiamen);
		String chang = context.getResources().getString(R.string.chang);
		String hotStr = context.getResources().getString(R.string.hot_cities);
		
		int size = cities.size();
		char previousLetter = 'A';
		for (int index=0;index<size ;index++) {
			CityInfo city = cities.get(index);
			// Only hot-title rows and city rows feed the index. Plain title rows and hot-city rows
			// are skipped.
			if(city.rank==CityInfo.RANK_HOT_TITLE||city.rank==CityInfo.RANK_CITY) {
				// The key is the first letter of the name's pinyin initials, upper-cased.
				firstchar = AppHelper.toPinyinInitials(city.CN).toUpperCase().substring(0,1);
                if(firstchar.charAt(0) > 'Z' || firstchar.charAt(0) < 'A'){
                    firstchar = "#";// 非字母的首字符统一索引为#
                } // 检查一下城市名称，一些特殊字符要用中文的头个字出来
                if(city.CN.equals(hotStr)){
                    firstchar ="@";//热门城市的索引为@
                }
                if(city.CN.substring(0, 1).equals(chang)){
                    firstchar ="C";//以“长”开头的城市索引为C
                }
                if(city.CN.equals(xiamen)){
                	firstchar ="X";//厦门的索引X
                }
                if(city.CN.equals(chongqing)){
                	firstchar ="C";//重庆的索引C
                }

				// Only the first row of each key is kept, so a section jumps to its first city.
				if(!positionMap.containsKey(firstchar)) {

                    // 补全跳过的字母，防止索引无法显示
                    if(firstchar.charAt(0) - previousLetter > 1){

                        // Example: with previousLetter 'A' and a new key 'D', the gap is 3, so B
                        // and C are mapped to this row before D is; A itself is not filled.
                        // Because '@' sits just below 'A', a key 'C' right after the "@" row fills
                        // both A and B. A "#" or "@" key never fills a gap, since it is below the
                        // previous letter.
                        for (int i = 1; i < firstchar.charAt(0) - previousLetter; i++) {
                            positionMap.put((char)(previousLetter + i) + "", index);//有几个字母跳跃就补充在索引当中
                        }
                    }

					positionMap.put(firstchar, index);
				}

                // Updated even when the letter was already indexed, so gap filling always measures
                // from the last row seen; a '#' row leaves it, as '#' is no letter to fill from.
                if (!firstchar.equals("#")) {
                    previousLetter = firstchar.charAt(0);
                }
			}
		}

		Iterator<String> iterator = positionMap.keySet().iterator();
		List<String> sectionList = new ArrayList<String>();
		while(iterator.hasNext()) {
			
            String key = iterator.next();
            sectionList.add(key);
		}
		// Plain string order puts "#" first, then "@", then A to Z.
		Collections.sort(sectionList);
		sectionTitles = new String[sectionList.size()];
		sectionList.toArray(sectionTitles);
	}

	/**
	 * Tells the list that some rows are disabled, so the list asks isEnabled about each row.
	 */
	public boolean areAllItemsEnabled() {
		return false ;
	}
	/**
	 * 索引条目不可点击！ 
	 */
	public boolean isEnabled(int position) {
		return   cities.get(position).rank==CityInfo.RANK_CITY||cities.get(position).rank==CityInfo.RANK_HOT_CITY;
	}
	
	final class CityViewHolder{
		public TextView nameView;
		public LinearLayout background;
	}
}
