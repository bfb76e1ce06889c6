/*
 * One schedule entry in TravelLineXianlu.scheduling, with day number, title, content, zhu and the
 * int array chi.
 */
package com.pelrirex.traveller_shandong.model_new;

import com.pelrirex.traveller_shandong.json.JsonModel;

import java.io.Serializable;

public class RFJourney extends JsonModel implements Serializable {
    public String content;
    public int day;
    public String title;
    public String zhu;
    public int[] chi;
}
