/*
 * Supplies keyword suggestions to an auto-complete view. Rows are drawn from objects, the list
 * currently shown, while originalValues holds every keyword. SuggestFilter builds a new shown list
 * from a copy of originalValues, and publishResults swaps that list in. Each row's close button
 * removes its keyword from both lists and from the LocalDataStore cache, then refreshes the view.
 * The lock object guards access to originalValues between filtering and deletion.
 */
package com.pelrirex.traveller_shandong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.traveller_shandong.R;
import com.pelrirex.traveller_shandong.cache.LocalDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动补全适配器
 */
public final class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	
	/**
	 * Shared by the filter's copy of originalValues and the close-button removal, so that list is
	 * not read and changed at the same time.
	 */
	private final Object lock = new Object();
	private List<String> originalValues;
	/**
	 * Caps the number of filtered matches. The constructor replaces the default of 10 with 5, and
	 * a value of 0 or less turns the cap off.
	 */
	private int limit = 10;
	// 适配器持有的可读列表对象,默认以originalValues数据为主体
	private List<String> objects;
	// 缓存器
	private LocalDataStore cache = null;
	
	private Context context;

	// 过滤器类
	private SuggestFilter filter;

	/**
	 * 构造
	 * @param context
	 * @param originalValues
	 */
	public AutoCompleteAdapter(Context context, List<String> originalValues) {
		this.context = context;
		this.originalValues = originalValues;
		this.limit = 5;
		// Until the first filter result is published, the shown list and the full list are the
		// same object.
		this.objects = originalValues;
		this.cache = LocalDataStore.getInstance(context);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new SuggestFilter();
		}
		return filter;
	}

	public int getCount() {
		return objects.size();
	}

	public Object getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated once and its views are kept in a ViewHolder tag, so a recycled row
		// skips findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.simple_list_item_for_autocomplete, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.simple_item_0);
			holder.closeButton = (ImageView)convertView.findViewById(R.id.simple_item_1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(objects.get(position));
		// A new listener is set on every bind, so it uses the position of the keyword this row
		// shows now and not one shown earlier.
		holder.closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String keyword;
				synchronized (lock) {
					keyword = objects.remove(position);
					originalValues.remove(keyword);
				}
				// The cache entry is deleted after the lock is released, using the keyword taken
				// from the shown list.
				cache.deleteKeySearch(keyword);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * 过滤器子类<br />
	 * 搜索规则：<br />
	 * 忽略大小写匹配,并限定匹配数量在limit以内
	 * 
	 */
	private final class SuggestFilter extends Filter {
		/**
		 * 按包含关系过滤原始数据<br />
		 */
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// A null or empty query shows every keyword, and the limit does not apply.
			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					Log.i("tag","mOriginalValues.size="+originalValues.size());
					ArrayList<String> list = new ArrayList<String>(originalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// Matching ignores case and looks for the query anywhere in the keyword, not only
				// at its start.
				String prefixString = prefix.toString().toLowerCase();
				final List<String> values;
				synchronized (lock) {
					values = new ArrayList<String>(originalValues);
				}
				final int count = values.size();
				final ArrayList<String> newValues = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					final String value = values.get(i);
					final String valueText = value.toLowerCase();
					if (valueText.contains(prefixString)) {
						newValues.add(value);
					}
					// With limit 5, the loop stops right after the fifth match is added, because a
					// size of 5 is greater than 4.
					if (limit > 0 && newValues.size() > limit - 1) {
						break;
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		/**
		 * 刷新UI<br />
		 * 将过滤结果作为当前显示的列表
		 */
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			objects = (List<String>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * 返回原始数据的数量
	 * @return
	 */
	public int getOriginalCount(){
		// Returns 0 when there is no full list.
		return null != originalValues?originalValues.size():0;
	}

	/**
	 * Bean
	 */
	final class ViewHolder{
		TextView nameView;
		ImageView closeButton;
	}

}
