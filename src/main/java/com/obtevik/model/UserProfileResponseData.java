/*
 * Jackson model of a profile reply, where result.profile holds the user's id, first and last name,
 * email and mobile number. Each level ignores unknown JSON fields.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserProfileResponseData extends BaseResponseData {
    public Result result;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Result {
        public Profile profile;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Profile {
        public int _id;
        public String first;
        public String last;
        public String email;
        public String mobile_no;
    }
}
