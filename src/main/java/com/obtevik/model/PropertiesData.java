/*
 * Response wrapper holding a PropertiesRes object under properties; unknown JSON properties are
 * ignored.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertiesData extends BaseResponseData implements Serializable {


    public PropertiesRes properties;


}
