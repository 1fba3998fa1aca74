/*
 * Fills both forms from the given object directly: unlike the wrapped models there is no "data"
 * step and no catch, and the same object is returned.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

/**
 * A title in two forms: "plain" text and "markdown".
 */
public class Title extends OZObject2 {

    private final static String TAG = Title.class.getSimpleName();

    private String plain;
    private String markdown;

    public String getMarkdown() { return markdown; }
    public String getPlain() { return plain; }

    public Title () {}

    public Title parse(JSONObject responseData) {
        // Each field is null when its key is missing or holds JSON null; a non-string value comes
        // back as its text through optString.
        setPlain( OZUtil.jsonNullableOptString(responseData, "plain") );
        setMarkdown( OZUtil.jsonNullableOptString(responseData, "markdown") );
        return this;
    }

    public void setMarkdown(String markdown) { this.markdown = markdown; }
    public void setPlain(String plain) { this.plain = plain; }
}
