/*
 * Same shape as MyAccountFav but a separate type, for favourites kept on the device.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;
import java.util.List;

/**
 * 我的账户->我的收藏 （本地）
 *
 */
public class MyAccountFav_Local extends JsonModel implements Serializable {
	public int nextpage;
	public List<Favorites> list;
}
