/*
 * Contact details of the service behind an order: title, contact_tel and qq strings.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class OrderServiceInfo extends JsonModel implements Serializable {
	public String title;
	public String contact_tel;
	public String qq;
}
