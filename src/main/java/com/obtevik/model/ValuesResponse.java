package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A reply whose results hold a list of values and a total count. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValuesResponse<T> extends BaseResponseData {
    /**
     * Jackson can fill T only when the reader is given the full generic type, not the raw class.
     */
    public GenericResult<T> results;
}
