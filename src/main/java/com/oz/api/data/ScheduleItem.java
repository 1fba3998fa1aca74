/*
 * Models one scheduled item read from JSON and passed between Android components as a Parcelable.
 * parse fills the ids, start and end times, type, and the nested meta, video, channel and stream
 * URL from a JSON object. writeToParcel and the Parcel constructor move the same fields in one
 * fixed order, with -1 standing for a null date. equals and hashCode work over a chosen subset of
 * fields, and additionalProperties holds extra values that parse does not fill.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleItem extends OZObject2 implements Parcelable {

    private final static String TAG = ScheduleItem.class.getSimpleName();

    /**
     * Not filled by parse and not written to the Parcel, so an item rebuilt from a Parcel starts
     * with an empty map.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();
    private Links links;
    private Meta meta;
    private Video video;
    private Channel channel;
    private StreamUrl streamUrl;
    private String externalId;
    private String id;
    private String channelId;
    private String videoId;
    /**
     * Read from the JSON key "startTime"; until comes from "endTime".
     */
    private java.util.Date from;
    private java.util.Date until;
    /**
     * createdAt, updatedAt and deletedAt are not read by parse, so on an item built only by parse
     * they stay null and are parcelled as -1.
     */
    private java.util.Date createdAt;
    private java.util.Date updatedAt;
    private java.util.Date deletedAt;
    private String type;

    /**
     * Used by Android to rebuild items from a Parcel; each instance goes through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
        @Override
        public ScheduleItem createFromParcel(Parcel p) {
            return new ScheduleItem(p);
        }

        @Override
        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };

    public ScheduleItem() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering or adding a field on
     * one side only shifts every later read. The nested objects pass their own class loaders so
     * readValue can rebuild them.
     */
    public ScheduleItem(Parcel p) {

        links = (Links) p.readValue(Links.class.getClassLoader());
        meta = (Meta)p.readValue(Meta.class.getClassLoader());
        video = (Video)p.readValue(Video.class.getClassLoader());
        channel = (Channel)p.readValue(Channel.class.getClassLoader());
        streamUrl = (StreamUrl)p.readValue(StreamUrl.class.getClassLoader());
        externalId = p.readString();
        id = p.readString();
        channelId = p.readString();
        videoId = p.readString();
        from = readDate(p);
        until = readDate(p);
        createdAt = readDate(p);
        updatedAt = readDate(p);
        deletedAt = readDate(p);
        type = p.readString();
    }

    // -1 marks a null date in writeToParcel
    private static Date readDate(Parcel p) {
        long time = p.readLong();
        return time != -1 ? new Date(time) : null;
    }

    /**
     * Returns null when "channel" is missing or is not a JSON object; otherwise the nested object
     * is parsed as unwrapped.
     */
    private Channel parseIncludedChannel(JSONObject data) {
        Channel c = null;
        if(data.optJSONObject("channel")!=null) {
            c = new Channel().parse(data.optJSONObject("channel"), false);
        }
        return c;
    }

    /**
     * Same pattern as parseIncludedChannel, for the "streamUrl" key.
     */
    private StreamUrl parseIncludedStreamUrl(JSONObject data) {
        StreamUrl s = null;
        if(data.optJSONObject("streamUrl")!=null) {
            s = new StreamUrl().parse(data.optJSONObject("streamUrl"), false);
        }
        return s;
    }

    private Video parseIncludedVideo(JSONObject data) {
        Video v = null;
        if(data.optJSONObject("video")!=null) {
            v = new Video().parse(data.optJSONObject("video"), false);
        }
        return v;
    }

    /**
     * Reads "_meta", not "meta"; Meta.parse takes no wrapped flag.
     */
    private Meta parseMeta(JSONObject data) {
        Meta m = null;
        if(data.optJSONObject("_meta")!=null) {
            m = new Meta().parse(data.optJSONObject("_meta"));
        }
        return m;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ScheduleItem) == false) {
            return false;
        }
        ScheduleItem rhs = ((ScheduleItem) other);
        // Compares links, the four ids, the five dates and additionalProperties. Meta, video,
        // channel, streamUrl and type are left out, so items differing only in those are equal.
        return new EqualsBuilder().append(links, rhs.links).append(externalId, rhs.externalId).append(id, rhs.id).append(channelId, rhs.channelId).append(videoId, rhs.videoId).append(from, rhs.from).append(until, rhs.until).append(createdAt, rhs.createdAt).append(updatedAt, rhs.updatedAt).append(deletedAt, rhs.deletedAt).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    public Channel getChannel() { return channel; }

    public String getChannelId() {
        return channelId;
    }

    public java.util.Date getCreatedAt() {
        return createdAt;
    }

    public java.util.Date getDeletedAt() {
        return deletedAt;
    }

    public String getExternalId() {
        return externalId;
    }

    public java.util.Date getFrom() {
        return from;
    }

    public String getId() {
        return id;
    }

    public Links getLinks() {
        return links;
    }

    public Meta getMeta () {
        return meta;
    }

    public StreamUrl getStreamUrl() { return streamUrl; }

    public String getType() { return type; }

    public java.util.Date getUntil() {
        return until;
    }

    public java.util.Date getUpdatedAt() {
        return updatedAt;
    }

    public Video getVideo() {
        return video;
    }

    public String getVideoId() {
        return videoId;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, in the same order, so equal items hash
        // alike.
        return new HashCodeBuilder().append(links).append(externalId).append(id).append(channelId).append(videoId).append(from).append(until).append(createdAt).append(updatedAt).append(deletedAt).append(additionalProperties).toHashCode();
    }

    /**
     * With assumeWrapped true, the fields are read from the object under "data" instead of the
     * argument itself. Returns this so it can chain after new ScheduleItem().
     */
    public ScheduleItem parse(JSONObject responseData, boolean assumeWrapped) {

        try {
            if(assumeWrapped){
                // A missing "data" key throws JSONException, caught below, leaving every field
                // unset. A non-object value throws ClassCastException, which this method does not
                // catch.
                responseData = (JSONObject) responseData.get("data");
            }

            setId( OZUtil.jsonNullableOptString(responseData, "id") );
            setExternalId( OZUtil.jsonNullableOptString(responseData, "externalId") );
            setFrom( OZDateUtil.parseDate(OZUtil.jsonNullableOptString(responseData, "startTime")) );
            setUntil( OZDateUtil.parseDate(OZUtil.jsonNullableOptString(responseData, "endTime")) );
            setChannelId( OZUtil.jsonNullableOptString(responseData, "channelId") );
            setVideoId( OZUtil.jsonNullableOptString(responseData, "videoId") );
            setType( OZUtil.jsonNullableOptString(responseData, "type") );
            // If any step throws JSONException, the fields set before it keep their new values and
            // the later ones keep their old.
            setMeta(parseMeta(responseData));
            setVideo(parseIncludedVideo(responseData));
            setChannel(parseIncludedChannel(responseData));
            setStreamUrl(parseIncludedStreamUrl(responseData));

        } catch (JSONException e) {}

        return this;
    }

    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    public void setChannel(Channel channel) { this.channel = channel; }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeletedAt(java.util.Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setFrom(java.util.Date from) {
        this.from = from;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public void setMeta(Meta meta) { this.meta = meta; }

    public void setStreamUrl(StreamUrl streamUrl) { this.streamUrl = streamUrl; }

    public void setType(String type) { this.type = type; }

    public void setUntil(java.util.Date until) {
        this.until = until;
    }

    public void setUpdatedAt(java.util.Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public String toString() {
        // Lists every field by reflection, including nested objects and the additional-properties
        // map.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeValue(links);
        dest.writeValue(meta);
        dest.writeValue(video);
        dest.writeValue(channel);
        dest.writeValue(streamUrl);
        dest.writeString(externalId);
        dest.writeString(id);
        dest.writeString(channelId);
        dest.writeString(videoId);
        // Null dates are written as -1 so readDate can restore them as null. A set date is written
        // as milliseconds since the epoch, for example 1000 for one second after it.
        dest.writeLong(from != null ? from.getTime() : -1);
        dest.writeLong(until != null ? until.getTime() : -1);
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(deletedAt != null ? deletedAt.getTime() : -1);
        // Written last, matching the last read in the Parcel constructor.
        dest.writeString(type);
    }
}
