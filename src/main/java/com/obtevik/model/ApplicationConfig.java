/*
 * Holds one setting, downloadCardsPath; unlike the reply models it is not Serializable.
 */
package com.obtevik.model;

public class ApplicationConfig {
    public String downloadCardsPath;
}
