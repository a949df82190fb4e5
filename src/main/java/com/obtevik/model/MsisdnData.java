package com.obtevik.model;

import java.io.Serializable;

public class MsisdnData implements Serializable {
    public String msisdn;
    public String imsi;
    public String operator;
}
