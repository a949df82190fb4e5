/*
 * Serializable Jackson-annotated list of language Terms; the list stays null when absent.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Languages implements Serializable {

    public List<Terms> terms;
}
