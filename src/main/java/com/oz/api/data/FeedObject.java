/*
 * Models one feed entry parsed from JSON. An entry is either a group, whose "items" array becomes
 * nested FeedObjects, or a single entry holding one typed payload (video, collection, moment, slot
 * or post) chosen by its type string. parse reads the grouped layout, while parseV2 builds a
 * single entry from a bare payload and a caller-supplied type, giving it a fixed title and a time
 * read from a type-specific key. setItems keeps items and childItems in step, and isGroup,
 * isSingle and isChild classify an entry from those two lists. Both parsers swallow every
 * exception and return this, so a failed parse yields a partly filled object rather than an error.
 */
package com.oz.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedObject extends OZObject2
        implements Parcelable {

    private static final String TAG = FeedObject.class.getSimpleName();

    /**
     * Feed entry type string; the switches in parse and parseV2 use values such as "new-video" or
     * "now-playing-linear" to decide which payload field gets filled.
     */
    private String type;

    private Title title;

    /**
     * Payload fields; a parsed entry fills at most one of them, matching its type, and the rest
     * stay null.
     */
    private Collection collection;
    private Video video;
    private Moment moment;
    private Slot slot;
    private Post post;

    /**
     * All entries of a group including the head; it starts empty, so an object never given items
     * reports isChild.
     */
    private ArrayList<FeedObject> items = new ArrayList<FeedObject>();

    /**
     * Every item except the first, as set by setItems; isGroup tests this list.
     */
    private ArrayList<FeedObject> childItems = new ArrayList<FeedObject>();

    private Date time;

    // Controls collapsable expand title
    private boolean isExpanded = false;
    /**
     * Optional second title read from "moreButtonTitle" by parse; parseV2 clears it to null.
     */
    private Title moreButtonTitle;

    public FeedObject() {}

    /**
     * Returns null when "video" is absent or is not a JSON object, since optJSONObject yields null
     * in both cases; the other parseIncluded helpers follow the same pattern with their own keys.
     */
    private Video parseIncludedVideo(JSONObject jsonObjectData) {
        Video video = null;
        if (jsonObjectData.optJSONObject("video") != null) {
            video = new Video().parse(jsonObjectData
                    .optJSONObject("video"), false);
        }

        return video;
    }

    private Moment parseIncludedMoment(JSONObject jsonObjectData) {
        Moment moment = null;
        if (jsonObjectData.optJSONObject("moment") != null) {
            moment = new Moment().parse(jsonObjectData
                    .optJSONObject("moment"), false);
        }

        return moment;
    }

    private Post parseIncludedPost(JSONObject jsonObjectData) {
        Post post = null;
        if (jsonObjectData.optJSONObject("post") != null) {
            post = new Post().parse(jsonObjectData
                    .optJSONObject("post"), false);
        }
        return post;
    }

    private Collection parseIncludedCollection(JSONObject jsonObjectData) {
        Collection collection = null;
        if (jsonObjectData.optJSONObject("collection") != null) {
            collection = new Collection().parse(jsonObjectData
                .optJSONObject("collection"), false);
        }
        return collection;
    }

    private Slot parseIncludedSlot(JSONObject jsonObjectData) {
        Slot slot = null;
        if (jsonObjectData.optJSONObject("slot") != null) {
            slot = new Slot().parse(jsonObjectData
                    .optJSONObject("slot"), false);
        }
        return slot;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public Slot getSlot() {
        return slot;
    }

    public void setSlot(Slot slot) {
        this.slot = slot;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public ArrayList<FeedObject> getChildItems() {
        return childItems;
    }

    /**
     * Unlike the payload helpers, this takes the key as a parameter so it serves both "title" and
     * "moreButtonTitle", and it calls Title.parse without a flag.
     */
    private Title parseIncludedTitle(JSONObject jsonObjectData, String key) {
        Title title = null;
        if (jsonObjectData.optJSONObject(key) != null) {
            title = new Title().parse(jsonObjectData
                    .optJSONObject(key));
        }
        return title;
    }

    public Title getMoreButtonTitle() {
        return moreButtonTitle;
    }

    public void setMoreButtonTitle(Title moreButtonTitle) {
        this.moreButtonTitle = moreButtonTitle;
    }

    /**
     * Sets items and uses all of them except the first one as childItems.
     * @param items feed items, the first one being the head of the group
     */
    public void setItems(ArrayList<FeedObject> items) {
        // The list must not be empty: remove(0) on an empty copy throws IndexOutOfBoundsException
        // after items has already been replaced. For [A, B, C], items keeps all three and
        // childItems becomes a separate list [B, C], so later changes to one list do not show in
        // the other.
        this.items = items;
        ArrayList<FeedObject> newChildItems = new ArrayList<FeedObject>(items);
        newChildItems.remove(0);
        setChildItems(newChildItems);
    }

    public void setChildItems(ArrayList<FeedObject> childItems) {
        this.childItems = childItems;
    }

    public ArrayList<FeedObject> getItems() {
        return items;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    /**
     * Parses a feed object, optionally wrapped in a "data" object.
     * @param jsonObject source JSON
     * @param forceObject whether the object is wrapped in "data"
     * @return this object
     */
    public FeedObject parse(JSONObject jsonObject, boolean forceObject) {
        try {
            JSONObject jsonObjectData;

            // With forceObject the fields sit under "data"; a missing or non-object "data" throws
            // here, and parse returns this untouched.
            if (forceObject) {
                jsonObjectData = (JSONObject) jsonObject.get("data");
            } else {
                jsonObjectData = jsonObject;
            }

            setType(OZUtil.jsonNullableOptString(jsonObjectData, "type"));
            setTitle(parseIncludedTitle(jsonObjectData, "title"));
            setMoreButtonTitle(parseIncludedTitle(jsonObjectData, "moreButtonTitle"));
            setTime(OZDateUtil.parseDate(OZUtil.jsonNullableOptString(jsonObjectData, "time")));

            /*
                Single object with item childs
            */
            if (jsonObjectData.optJSONArray("items") != null) {
                JSONArray allItems = jsonObjectData.getJSONArray("items");
                ArrayList<FeedObject> newItems = new ArrayList<>();

                for(int i = 0; i < allItems.length(); i++) {
                    // JSON null entries print as "null" and are skipped, so an "items" array of
                    // [A, null, B] yields items [A, B] and childItems [B].
                    if (!allItems.get(i).toString().equals("null")) {
                        FeedObject item = new FeedObject()
                                .parse(allItems.getJSONObject(i), false);
                        newItems.add(item);
                    }
                }

                // Returns before the type switch, so a grouped entry never gets its own payload
                // even if its JSON carries one. An empty "items" array, or one holding only nulls,
                // reaches setItems with an empty list; setItems then throws, and the catch absorbs
                // it.
                setItems(newItems);
                return this;
            }

            String feedObjectType = getType();
            /*
            Single object without childItems
            */
            switch (feedObjectType) {
                case "new-video":
                    setVideo(parseIncludedVideo(jsonObjectData));
                    return this;
                case "new-collection":
                    setCollection(parseIncludedCollection(jsonObjectData));
                    return this;
                case "new-moment":
                    setMoment(parseIncludedMoment(jsonObjectData));
                    return this;
                case "new-live":
                case "new-premiere":
                case "now-playing-linear":
                    setSlot(parseIncludedSlot(jsonObjectData));
                    return this;
                case "new-post":
                    setPost(parseIncludedPost(jsonObjectData));
                    return this;
                default:
                    return this;
            }

        } catch (Exception e) {
        }

        return this;
    }

    // Builds this feed object from a single entry of the given type; it becomes its own only item.
    public FeedObject parseV2(JSONObject jsonObjectData, String returnCode) {
        try {
            ArrayList<FeedObject> newItems = new ArrayList<>();

            String inputStr;
            String timeStr = "";

            // The type is set first, so even an entry whose later steps fail still reports the
            // requested type.
            setType(returnCode);
            // No more button for these entries
            setMoreButtonTitle(null);

            // Generate title Object
            switch (returnCode) {
                case "new-moment":
                    inputStr = "{\"title\":{\"plain\":\"New Moment\",\"markdown\":\"New **Moment**\"}}";
                    // getString throws on a missing or null key before the payload is parsed, so
                    // such an entry keeps only its type. Every case reads its time before its
                    // payload in this same order.
                    timeStr = jsonObjectData.getString("createdAt");
                    setMoment(new Moment().parse(jsonObjectData, false));
                    break;
                case "new-video":
                    inputStr = "{\"title\":{\"plain\":\"New Video\",\"markdown\":\"New **Video**\"}}";
                    timeStr = jsonObjectData.getString("playableFrom");
                    setVideo(new Video().parse(jsonObjectData, false));
                    break;
                case "new-live":
                    inputStr = "{\"title\":{\"plain\":\"Upcoming Live Stream\",\"markdown\":\"Upcoming **Live Stream**\"}}";
                    timeStr = jsonObjectData.getString("startTime");
                    setSlot(new Slot().parse(jsonObjectData, false));
                    break;
                case "now-playing-linear":
                    inputStr = "{\"title\":{\"plain\":\"Now Playing Live Stream\",\"markdown\":\"Now Playing **Live Stream**\"}}";
                    timeStr = jsonObjectData.getString("startTime");
                    setSlot(new Slot().parse(jsonObjectData, false));
                    break;
                case "new-post":
                    inputStr = "{\"title\":{\"plain\":\"New Post\",\"markdown\":\"New **Post**\"}}";
                    timeStr = jsonObjectData.getString("createdAt");
                    setPost(new Post().parse(jsonObjectData, false));
                    break;
                default:
                    // Unknown type: the empty input makes the title parsing fail
                    inputStr = "";
                    break;
            }

            // Build title and set it
            JSONObject titleJsonObject = new JSONObject(inputStr);
            setTitle(parseIncludedTitle(titleJsonObject, "title"));

            // Update time with found date
            setTime(OZDateUtil.parseDate(timeStr));

            // The entry becomes its own only item: items is [this] and childItems is empty, so
            // isSingle is true and isGroup false. Because items refers back to the object itself,
            // recursing into items would revisit the same object.
            newItems.add(this);
            this.setItems(newItems);

        } catch (Exception ex) {
        }
        return this;
    }

    /**
     * An item is a group if it has childItems.
     */
    public boolean isGroup() {
        // For example, items [A, B] gives childItems [B], which makes a group, while items [A]
        // leaves no children and counts as single instead.
        return childItems != null && childItems.size() > 0;
    }

    public boolean isSingle() {
        return items != null && items.size() == 1;
    }

    /**
     * True for plain entries parsed without "items", whose items list stays empty; through
     * setItems an object cannot be both group and single, since one item leaves no children.
     */
    public boolean isChild() {
        return !isGroup() && !isSingle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only moment, slot and post are written, in this order, and the Parcel constructor must
        // read them back in the same order. All other fields come back at their defaults, so a
        // restored entry reports isChild.
        out.writeValue(moment);
        out.writeValue(slot);
        out.writeValue(post);
    }

    public static final Parcelable.Creator<FeedObject> CREATOR
            = new Parcelable.Creator<FeedObject>() {
        public FeedObject createFromParcel(Parcel in) {
            return new FeedObject(in);
        }

        public FeedObject[] newArray(int size) {
            return new FeedObject[size];
        }
    };

    public FeedObject(Parcel in) {
        moment = (Moment)in.readValue(Moment.class.getClassLoader());
        slot = (Slot)in.readValue(Slot.class.getClassLoader());
        post = (Post)in.readValue(Post.class.getClassLoader());
    }
}
