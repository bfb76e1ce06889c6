/*
 * One page of server-side favourites, with a nextpage number and the Favorites list.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * 我的账户->我的收藏 （服务器）
 *
 */
public class MyAccountFav extends JsonModel implements Serializable {
	public int nextpage;
	public List<Favorites> list;
}
