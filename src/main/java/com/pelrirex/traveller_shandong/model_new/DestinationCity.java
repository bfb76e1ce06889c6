/*
 * Destination city entry; opened starts at -1 until it is assigned.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

public class DestinationCity extends JsonModel {
    public int zone_id;
    public String title;
    public String img;
    public int opened = -1;
}
