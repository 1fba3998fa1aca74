package com.oz.api.data;

/**
 * The superclass of the paged lists read from a response: Schedule, Slots, ScheduleItems and
 * FeedObjects.
 */
public class OZPagination {
}
