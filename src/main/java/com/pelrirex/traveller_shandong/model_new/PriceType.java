/*
 * One price type with id, typename, price, price_d and price_child_d, as listed in OrderBook.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class PriceType extends JsonModel implements Serializable {
	public int id;
	public int price;
	public String typename;
	public int price_d;
	public int price_child_d;
}
