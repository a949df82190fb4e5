/*
 * Serializable description of one carousel section: layout type, titles, colours, show-all
 * settings, page size, weightage, action URL, images, the CardData items it lists and an integer
 * menu icon.
 */
package com.obtevik.model;

import java.io.Serializable;
import java.util.List;

public class CarouselInfoData implements Serializable {
     public String layoutType;
     public String name;
     public String title;
     public String bgColor;
     public String  bgSectionColor;
     public String showAllLayoutType;
     public String showAll;
     public boolean enableShowAll;
     public String appAction;
     public int pageSize;
     public int weightage;
     public String actionUrl;
     public List<CardDataImagesItem> images;
     public List<CardData> listCarouselData;
     public int menuIcon;
}
