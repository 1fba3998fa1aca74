/*
 * Checks the API data parsers under Robolectric, which makes Android's org.json and Parcel usable
 * on the JVM. JSON bodies go through OZResponseData into FeedObjects, Schedule, Slots and
 * ScheduleItems, and single objects go through Slot and ScheduleItem. The results are compared
 * field by field and again after a Parcel round trip. Failed statuses must yield an OZError
 * carrying the status and the body's code, and the date and nullable-string helpers are pinned
 * with edge cases.
 */
package com.oz.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.oz.api.OZResponseData;
import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiDataTest {

    /**
     * T is a JSON string literal, quotes included, so it can be spliced straight into a body.
     */
    private static final String T = "'2016-06-01T18:30:00.000Z'";
    /**
     * Every timestamp in the bodies is T, so every parsed date is compared against this single
     * instant.
     */
    private static final Date DATE = new Date(1464805800000L);
    /**
     * A slot carrying each included object the tests read: stream URL u1, channel c1, video v1,
     * meta page "2" and self link /s1. It is reused as a feed item, a schedule entry and a parcel
     * source.
     */
    private static final String SLOT = "{'id':'s1','type':'live','startTime':" + T + ",'streamUrl':{'url':'u1'},"
            + "'channel':{'id':'c1'},'video':{'id':'v1'},'_meta':{'page':'2'},'_links':{'self':{'href':'/s1'}}}";

    // The body is written with ' for ".
    private static OZResponseData response(int status, String body) {
        // Every apostrophe becomes a double quote, so a body can never hold a literal apostrophe.
        return new OZResponseData(status, body.replace('\'', '"'));
    }

    private static <T> T reparcel(Parcelable p, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without the rewind the creator would read
        // past the data.
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void feedGroupsItemsAndReadsEachPayload() {
        // There are two top-level entries. One is a group whose three items each keep their
        // payload under a key named for their type (collection, slot, post). The other is a
        // standalone new-video.
        FeedObjects feed = new FeedObjects().parse(response(200, "{'data':["
                + "{'type':'group','title':{'plain':'Top','markdown':'**Top**'},'items':["
                + "{'type':'new-collection','collection':{'id':'k1'}},{'type':'new-premiere','slot':" + SLOT + "},"
                + "{'type':'new-post','post':{'id':'p1','createdAt':" + T + "}}]},"
                + "{'type':'new-video','time':" + T + ",'video':{'id':'v2','playableFrom':" + T + "}}]}"));
        List<FeedObject> objects = feed.getObjects();
        assertEquals(2, objects.size());

        FeedObject group = objects.get(0);
        assertTrue(group.isGroup());
        assertEquals("**Top**", group.getTitle().getMarkdown());
        assertEquals(3, group.getItems().size());
        // All three entries stay in getItems while getChildItems yields two; both counts are
        // pinned.
        assertEquals(2, group.getChildItems().size());
        assertEquals("k1", group.getItems().get(0).getCollection().getId());
        assertEquals("u1", group.getItems().get(1).getSlot().getStreamUrl().getUrl());
        // The post's createdAt, written as T, must come back as DATE.
        assertEquals(DATE, group.getItems().get(2).getPost().getCreatedAt());

        FeedObject video = objects.get(1);
        assertEquals("new-video", video.getType());
        assertEquals(DATE, video.getTime());
        assertEquals("v2", video.getVideo().getId());
        assertEquals(DATE, video.getVideo().getPlayableFrom());
    }

    @Test
    public void homeFeedV2KeepsArrayOrderAndTitlesAndTimesEachEntry() {
        // In this shape data is an object of four arrays. false selects it, and each array entry
        // becomes its own FeedObject in the order nowPlaying, upcoming, recentVideos, latestPosts.
        FeedObjects home = new FeedObjects().parseV2(response(200, "{'data':{'nowPlaying':[" + SLOT + "],"
                + "'upcoming':[{'id':'s2','startTime':" + T + "}],'recentVideos':[{'id':'v1','playableFrom':" + T + "}],"
                + "'latestPosts':[{'id':'p1','createdAt':" + T + "}]}}"), false);
        String[] types = {"now-playing-linear", "new-live", "new-video", "new-post"};
        String[] titles = {"Now Playing Live Stream", "Upcoming Live Stream", "New Video", "New Post"};
        assertEquals(4, home.getObjects().size());
        for (int i = 0; i < 4; i++) {
            FeedObject o = home.getObjects().get(i);
            assertEquals(types[i], o.getType());
            assertEquals(titles[i], o.getTitle().getPlain());
            // Each entry's time comes from a different field, all set to T: startTime for the two
            // slots, playableFrom for the video and createdAt for the post.
            assertEquals(DATE, o.getTime());
            assertTrue(o.isSingle());
        }
        assertEquals("c1", home.getObjects().get(0).getSlot().getChannel().getId());
        assertEquals("s2", home.getObjects().get(1).getSlot().getId());
        assertEquals("v1", home.getObjects().get(2).getVideo().getId());
        assertEquals("p1", home.getObjects().get(3).getPost().getId());

        // With true, data is instead a plain array of moments, each typed new-moment.
        FeedObjects moments = new FeedObjects().parseV2(
                response(200, "{'data':[{'id':'m1','createdAt':" + T + "}]}"), true);
        FeedObject moment = moments.getObjects().get(0);
        assertEquals("new-moment", moment.getType());
        assertEquals("New **Moment**", moment.getTitle().getMarkdown());
        assertEquals(DATE, moment.getTime());
        assertEquals(DATE, moment.getMoment().getCreatedAt());
    }

    @Test
    public void scheduleFillsSectionsForTypeScheduleAndSlotsOtherwise() {
        // Type "schedule" means data holds day sections, each with its own slots, so only
        // getSlotSections is filled.
        Schedule sections = new Schedule().parse(response(200, "{'data':{'type':'schedule','data':["
                + "{'id':'day1','slots':[" + SLOT + ",{'id':'s2'}]}]}}"));
        assertNull(sections.getSlots());
        assertEquals("day1", sections.getSlotSections().get(0).getId());
        assertEquals("s2", sections.getSlotSections().get(0).getSlots().get(1).getId());

        // Any other type, here linear, puts the slots straight into getSlots and leaves the
        // sections null.
        Schedule plain = new Schedule().parse(response(200, "{'data':{'type':'linear','data':[" + SLOT + "]}}"));
        assertNull(plain.getSlotSections());
        assertEquals("linear", plain.getType());
        // getFrom is read from the slot's startTime.
        assertEquals(DATE, plain.getSlots().get(0).getFrom());

        // A body with no type still fills getSlots.
        Schedule untyped = new Schedule().parse(response(200, "{'data':{'data':[" + SLOT + "]}}"));
        assertEquals(DATE, untyped.getSlots().get(0).getFrom());
    }

    @Test
    public void slotsAndScheduleItemsCarryTheirIncludedObjects() {
        // The second slot has no "_links": Links.parse gets null and must not end the parse.
        List<Slot> slots = new Slots().parse(response(200, "{'data':{'data':[" + SLOT + ",{'id':'s2'}]}}")).getSlots();
        assertEquals(2, slots.size());
        Slot slot = slots.get(0);
        assertEquals("u1", slot.getStreamUrl().getUrl());
        assertEquals("c1", slot.getChannel().getId());
        assertEquals("v1", slot.getVideo().getId());
        assertEquals("2", slot.getMeta().get("page"));
        assertEquals("/s1", slot.getLinks().getHref("self"));
        // The link-less slot still has a Links object; only the lookup gives null.
        assertNull(slots.get(1).getLinks().getHref("self"));

        // ScheduleItems reads its array directly under data, one level shallower than the
        // data.data that Slots reads.
        List<ScheduleItem> items = new ScheduleItems().parse(response(200, "{'data':[" + SLOT + "]}")).getScheduleItems();
        assertEquals("s1", items.get(0).getId());
        assertEquals("u1", items.get(0).getStreamUrl().getUrl());
        assertEquals("c1", items.get(0).getChannel().getId());
    }

    @Test
    public void failedResponseGivesErrorWithStatusAndBodyCode() {
        // The same 404 body goes to all five parsers, and each must give back the status and the
        // code in the same way.
        OZResponseData notFound = response(404, "{'code':'not_found'}");
        for (OZError e : Arrays.asList(new FeedObjects().parse(notFound).getError(),
                new FeedObjects().parseV2(notFound, false).getError(), new Schedule().parse(notFound).getError(),
                new Slots().parse(notFound).getError(), new ScheduleItems().parse(notFound).getError())) {
            assertEquals(404, e.getStatusCode());
            assertEquals("not_found", e.getErrorCode());
        }
        // A body that is no JSON keeps the status code; 3xx is no success.
        OZError e = new Slots().parse(response(500, "oops")).getError();
        assertEquals(500, e.getStatusCode());
        assertNull(e.getErrorCode());
        // 300 fails and 204 passes, so success is more than status 200.
        assertFalse(response(300, "{}").isSuccessResponse());
        assertTrue(response(204, "{}").isSuccessResponse());
    }

    @Test
    public void slotScheduleItemAndFeedObjectsComeBackFromParcel() throws Exception {
        // Equality across the round trip, plus spot checks of nested objects, shows that the
        // Parcel form carries the included objects and the meta map.
        Slot slot = new Slot().parse(new JSONObject(SLOT.replace('\'', '"')), false);
        Slot slotBack = reparcel(slot, Slot.CREATOR);
        assertEquals(slot, slotBack);
        assertEquals("u1", slotBack.getStreamUrl().getUrl());
        assertEquals("v1", slotBack.getVideo().getId());
        assertEquals("2", slotBack.getMeta().get("page"));

        ScheduleItem item = new ScheduleItem().parse(new JSONObject(SLOT.replace('\'', '"')), false);
        ScheduleItem itemBack = reparcel(item, ScheduleItem.CREATOR);
        assertEquals(item, itemBack);
        assertEquals("c1", itemBack.getChannel().getId());
        assertEquals("live", itemBack.getType());

        // Feed items with three different payload kinds check that FeedObjects writes and restores
        // each kind.
        FeedObjects feed = new FeedObjects().parse(response(200, "{'data':[{'type':'new-live','slot':" + SLOT + "},"
                + "{'type':'new-moment','moment':{'id':'m1'}},{'type':'new-post','post':{'id':'p1','createdAt':" + T + "}}]}"));
        List<FeedObject> back = reparcel(feed, FeedObjects.CREATOR).getObjects();
        assertEquals(3, back.size());
        // The slot inside the feed equals the slot parsed alone above, since both come from SLOT.
        assertEquals(slot, back.get(0).getSlot());
        assertEquals("m1", back.get(1).getMoment().getId());
        assertEquals(DATE, back.get(2).getPost().getCreatedAt());
    }

    @Test
    public void datesWithAndWithoutMillisAndNullableStrings() throws Exception {
        // Fractional seconds are kept: .250 adds 250 ms to DATE's instant.
        assertEquals(new Date(1464805800250L), OZDateUtil.parseDate("2016-06-01T18:30:00.250Z"));
        // Without a fraction the result equals DATE exactly.
        assertEquals(DATE, OZDateUtil.parseDate("2016-06-01T18:30:00Z"));
        // Unparsable or null input gives null rather than an exception.
        assertNull(OZDateUtil.parseDate("soon"));
        assertNull(OZDateUtil.parseDate(null));

        // The three keys cover JSON null, a missing key and a present string; the first two both
        // give Java null.
        JSONObject json = new JSONObject("{\"a\":null,\"b\":\"x\"}");
        assertNull(OZUtil.jsonNullableOptString(json, "a"));
        assertNull(OZUtil.jsonNullableOptString(json, "missing"));
        assertEquals("x", OZUtil.jsonNullableOptString(json, "b"));
    }
}
