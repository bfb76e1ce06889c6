/*
 * Full line detail pairing the xianlu route data with the lxs service.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class TravelLineDetial extends JsonModel implements Serializable {
	public TravelLineXianlu xianlu;
	public TravelService lxs;
}
