/*
 * Wraps a list of dated Price entries so they travel as one object.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;
import java.util.List;

public class PriceList extends JsonModel implements Serializable {
	public List<Price> price;
}
