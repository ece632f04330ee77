/*
 * Holds one calendar's fields as a serializable record, with a getter and setter for each field.
 * Two instances are equal when their uid and user match, whatever their other fields hold, and
 * hashCode uses the same two fields, so equal objects land in the same bucket of a hash set or
 * map.
 */
package com.melletix.k9.synccalendar;

import java.io.Serializable;

public class Calendars implements Serializable {
    String uid;
    String user;
    String name;
    String color;
    String enabled;
    String is_default;
    /**
     * Boxed types let this field and meta_etag stay null when no value was set.
     */
    Integer events_link;
    String meta_created;
    String meta_modified;
    Boolean meta_etag;

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;

        // A null argument or any other type fails instanceof, so equals returns false.
        if (obj instanceof Calendars){
            Calendars calendars = (Calendars) obj;
            // A uid or user not yet set matches only one not yet set.
            String compareUid = calendars.uid;
            String compareUser = calendars.user;
            // Uid "a" with user null equals uid "a" with user null, but uid "a" does not equal uid
            // null.
            if((compareUid == null ? this.uid == null : compareUid.equals(this.uid))
                    && (compareUser == null ? this.user == null : compareUser.equals(this.user))) {
                retVal = true;
            }
        }

        return retVal;
    }

    /** Built from uid and user, as equals is. */
    @Override
    public int hashCode() {
        // The uid's hash times 31 plus the user's hash, with null counting as 0; both null gives
        // 0.
        return (uid == null ? 0 : uid.hashCode()) * 31 + (user == null ? 0 : user.hashCode());
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public Integer getEvents_link() {
        return events_link;
    }

    public void setEvents_link(Integer events_link) {
        this.events_link = events_link;
    }

    public String getMeta_created() {
        return meta_created;
    }

    public void setMeta_created(String meta_created) {
        this.meta_created = meta_created;
    }

    public String getMeta_modified() {
        return meta_modified;
    }

    public void setMeta_modified(String meta_modified) {
        this.meta_modified = meta_modified;
    }

    public Boolean getMeta_etag() {
        return meta_etag;
    }

    public void setMeta_etag(Boolean meta_etag) {
        this.meta_etag = meta_etag;
    }
}
