/*
 * Empty interface that declares no methods or constants.
 */
package com.pelrirex.traveller_shandong.marker;

public interface Marker {

}
