/*
 * One booking note with a title and description, listed in TravelLineXianlu.remark.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class OrderGuide extends JsonModel implements Serializable {
	public String title;
	public String desc;
}
