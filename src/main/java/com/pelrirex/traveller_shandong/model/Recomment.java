/*
 * Recommended item with zone id, type, title and image, all set directly.
 */
package com.pelrirex.traveller_shandong.model;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class Recomment extends JsonModel {
	public int zone_id;
	public String type;
	public String title;
	public String img;
}
