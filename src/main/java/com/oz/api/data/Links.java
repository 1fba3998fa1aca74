/*
 * Reads a "_links" JSON object into a map from each link's name to its "href" string; equals and
 * hashCode both follow that map alone, so two Links holding the same names and hrefs are equal.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.json.JSONObject;

/**
 * The "_links" of a model: the "href" of each named link.
 */
public class Links extends OZObject2 {

    private final static String TAG = Links.class.getSimpleName();

    private HashMap<String, String> hrefs = new HashMap<String, String>();

    public Links () {}

    @Override
    public boolean equals(java.lang.Object other) {
        return other instanceof Links && new EqualsBuilder().append(hrefs, ((Links) other).hrefs).isEquals();
    }

    /**
     * Returns null both for an unknown name and for a link whose "href" was missing or null, so a
     * caller cannot tell the two apart.
     */
    public String getHref(String name) { return hrefs.get(name); }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(hrefs).toHashCode();
    }

    /**
     * Slot passes a missing "_links" as null, which gives empty links. Always returns this.
     */
    public Links parse(JSONObject responseData) {
        if(responseData != null) {
            Iterator<String> names = responseData.keys();
            while(names.hasNext()) {
                String name = names.next();
                // A key whose value is not a JSON object gives null here and is skipped.
                JSONObject link = responseData.optJSONObject(name);
                if(link != null) {
                    // A later parse call adds to the same map, and a repeated name replaces the
                    // earlier href.
                    hrefs.put(name, OZUtil.jsonNullableOptString(link, "href"));
                }
            }
        }
        return this;
    }
}
