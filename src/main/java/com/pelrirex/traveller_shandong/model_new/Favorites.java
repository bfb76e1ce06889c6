/*
 * One favourite entry that works with JSON and with Java serialization; hits and ids are strings,
 * while price and times are ints.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class Favorites extends JsonModel implements Serializable {
	public int addtime;
	public String fav_type;
	public String from_city;
	public String hits;
	public String id;
	public String line_id;
	public String lxs_id;
	public int price_cncn;
	public String smallpic;
	public String title;
	public int typeid2;
}
