/*
 * Jackson model of one content card and its sub-objects, each mapped by a nested class. Every
 * class here ignores JSON fields it does not declare, so extra server fields do not stop parsing,
 * and all of them implement Serializable.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One content card: a programme, movie, channel or video, as the server sends it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardData implements Serializable {
    public String _id;
    public String _aid;
    public String globalServiceId;
    public String globalServiceName;
    public String startDate;
    public String endDate;
    public String contentProvider;
    public List<CardDataPackages> packages;
    public CardDataVideos videos;
    public GeneralInfo generalInfo;
    public Content content;
    public PublishingHouse publishingHouse;
    public Images images;
    public CurrentUserData currentUserData;
    public MatchInfo matchInfo;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GeneralInfo implements Serializable {
        public String _id;
        public String type;
        public String title;
        public String description;
        public String partnerId;
        /**
         * videoAvailable reads false when the JSON has no such field, since a primitive boolean
         * cannot be null.
         */
        public boolean videoAvailable;
        /**
         * altTitle holds titles per language and is null when the reply sends none.
         */
        public List<AltTitle> altTitle;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AltTitle implements Serializable {
        public String language;
        public String title;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Content implements Serializable {
        public List<Genre> genre;
        public List<String> language;
        public String adProvider;
        /**
         * adEnabled likewise reads false when the field is absent.
         */
        public boolean adEnabled;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Genre implements Serializable {
        public String name;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PublishingHouse implements Serializable {
        public String publishingHouseName;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Images implements Serializable {
        /**
         * values starts as an empty list, so an Images object parsed from JSON without that field
         * still has a list to loop over; an explicit null in the JSON replaces it.
         */
        public List<CardDataImagesItem> values = new ArrayList<CardDataImagesItem>();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CurrentUserData implements Serializable {
        public List<CardDataPurchaseItem> purchase;
    }
}
