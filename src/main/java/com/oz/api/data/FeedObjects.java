/*
 * Turns a feed API response into a list of FeedObject entries, or into an OZError when the
 * response is not successful. parse expects "data" to be an array of grouped entries, each handed
 * to FeedObject.parse. parseV2 reads either an array of moments or a "data" object holding four
 * named arrays, tagging each entry with a fixed type for FeedObject.parseV2. Both replace objects
 * only after every entry is built and swallow exceptions, so a malformed body leaves the previous
 * list in place. Only the list travels through Parcel, and equality covers the list plus the
 * additional properties map.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedObjects
    extends OZPagination
    implements Parcelable {

    private static final String TAG = FeedObjects.class.getSimpleName();

    /**
     * Starts empty and is only replaced as a whole by setObjects; the Parcel constructor relies on
     * this initializer to have a list to fill.
     */
    private ArrayList<FeedObject> objects = new ArrayList<>();

    private OZError error;

    /**
     * Arbitrary extra entries stored by setAdditionalProperty; they count in equals and hashCode
     * but are never parcelled.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public FeedObjects() {
        objects = new ArrayList<>();
    }

    public FeedObjects parse(OZResponseData requestData) {
        try {
            if (requestData.isSuccessResponse()) {
                JSONObject jsonObjectData = requestData.getJsonData();

                // isNull is true for a missing key as well as for a JSON null, so in either case
                // the method returns with objects unchanged and no error set.
                if (!jsonObjectData.isNull("data")) {
                    JSONArray allFeedObject = jsonObjectData.getJSONArray("data");
                    ArrayList<FeedObject> newItems = new ArrayList<>();

                    // A non-object element makes getJSONObject throw, which drops the whole batch;
                    // failures inside FeedObject.parse are swallowed there and still add an entry.
                    for (int i = 0; i < allFeedObject.length(); i++) {
                        FeedObject feedObjItem = new FeedObject()
                                .parse(allFeedObject.getJSONObject(i), false);
                        newItems.add(feedObjItem);
                    }

                    setObjects(newItems);

                    return this;
                }
            } else {
                setError(requestData);
            }
        } catch (Exception e) {
        }

        return this;
    }

    /*
        parseV2 builds one FeedObject per entry: either from a plain array of
        moments, or from the "nowPlaying", "upcoming", "recentVideos" and
        "latestPosts" arrays of the "data" object.
    */
    public FeedObjects parseV2(OZResponseData requestData, Boolean isRecentMomentSearch) {
        try {
            if (requestData.isSuccessResponse()) {
                JSONObject jsonObjectData = requestData.getJsonData();

                if (!jsonObjectData.isNull("data")) {
                    // Set up
                    ArrayList<FeedObject> newItems = new ArrayList<>();

                    // A null Boolean throws on unboxing, and the catch absorbs it, leaving objects
                    // as it was.
                    if (isRecentMomentSearch) {
                        // Parse this moment specific kind of result.
                        JSONArray allFeedObject = jsonObjectData.getJSONArray("data");

                        for (int m = 0; m < allFeedObject.length(); m++) {
                            JSONObject momentJSONObjectAtIndex = (JSONObject) allFeedObject.get(m);
                            FeedObject feedObjItem = new FeedObject().parseV2(momentJSONObjectAtIndex, "new-moment");
                            newItems.add(feedObjItem);
                        }
                    } else {
                        // All four arrays must exist: getJSONArray throws on any missing key,
                        // which discards the entries of the others too. Entries come out grouped
                        // in a fixed order; for example, one now-playing slot, two upcoming lives
                        // and one video give the types [now-playing-linear, new-live, new-live,
                        // new-video].
                        JSONObject itemsJSONObject = jsonObjectData.getJSONObject("data");

                        JSONArray nowPlayingArray = itemsJSONObject.getJSONArray("nowPlaying");
                        JSONArray upcomingArray = itemsJSONObject.getJSONArray("upcoming");
                        JSONArray recentVideosArray = itemsJSONObject.getJSONArray("recentVideos");
                        JSONArray latestPostsArray = itemsJSONObject.getJSONArray("latestPosts");

                        // NowPlaying
                        for (int a = 0; a < nowPlayingArray.length(); a++) {
                            // Casting a non-object element throws ClassCastException, which also
                            // abandons the whole response.
                            JSONObject nowPlayingJSONObjectAtIndex = (JSONObject) nowPlayingArray.get(a);
                            FeedObject feedObjItem = new FeedObject().parseV2(nowPlayingJSONObjectAtIndex, "now-playing-linear");
                            newItems.add(feedObjItem);
                        }
                        // UpComing
                        for (int b = 0; b < upcomingArray.length(); b++) {
                            JSONObject upcomingJSONObjectAtIndex = (JSONObject) upcomingArray.get(b);
                            FeedObject feedObjItem = new FeedObject().parseV2(upcomingJSONObjectAtIndex, "new-live");
                            newItems.add(feedObjItem);
                        }
                        // RecentVideos
                        for (int c = 0; c < recentVideosArray.length(); c++) {
                            JSONObject recentVideosJSONObjectAtIndex = (JSONObject) recentVideosArray.get(c);
                            FeedObject feedObjItem = new FeedObject().parseV2(recentVideosJSONObjectAtIndex, "new-video");
                            newItems.add(feedObjItem);
                        }
                        // LatestPosts
                        for (int e = 0; e < latestPostsArray.length(); e++) {
                            JSONObject latestPostsJSONObjectAtIndex = (JSONObject) latestPostsArray.get(e);
                            FeedObject feedObjItem = new FeedObject().parseV2(latestPostsJSONObjectAtIndex, "new-post");
                            newItems.add(feedObjItem);
                        }
                    }
                    this.setObjects(newItems);
                    return this;
                }
            } else {
                setError(requestData);
            }
        } catch (Exception ex) {
        }

        return this;
    }

    public ArrayList<FeedObject> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<FeedObject> objects) {
        this.objects = objects;
    }

    public OZError getError() {
        return error;
    }

    /**
     * The status code is always recorded. The error code is filled only if the body parses as
     * JSON, and optString yields an empty string when "code" is absent.
     */
    public void setError(OZResponseData requestData) {
        error = new OZError();
        error.setStatusCode(requestData.getStatus().getStatusCode());

        String body = requestData.getStatus().getBody();
        try {
            JSONObject jsonObject = new JSONObject(body);
            error.setErrorCode(jsonObject.optString("code"));
        } catch (Exception e) {
        }
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances hash alike; error
        // takes part in neither.
        return new HashCodeBuilder().append(objects).append(additionalProperties).toHashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FeedObjects)) {
            return false;
        }
        FeedObjects rhs = ((FeedObjects) other);
        return new EqualsBuilder().append(objects, rhs.objects).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Write the object's data to the passed-in Parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each entry is written through FeedObject.writeToParcel, so only its moment, slot and
        // post travel.
        out.writeTypedList(objects);
    }

    public static final Parcelable.Creator<FeedObjects> CREATOR
            = new Parcelable.Creator<FeedObjects>() {
        public FeedObjects createFromParcel(Parcel in) {
            return new FeedObjects(in);
        }

        public FeedObjects[] newArray(int size) {
            return new FeedObjects[size];
        }
    };

    // Constructor that takes a Parcel and gives you an object populated with its values
    public FeedObjects(Parcel in) {
        // Rebuilds every entry via FeedObject.CREATOR into the already initialized objects list;
        // error stays null and the additional properties stay empty.
        in.readTypedList(objects, FeedObject.CREATOR);
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }
}
