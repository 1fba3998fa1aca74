package io.rollout.configuration;

import io.rollout.logging.Logging;
import io.rollout.networking.Response;

import java.util.Date;

import org.json.JSONObject;

public class ConfigurationComparator {
    private final ConfigurationSource first;
    private final ConfigurationSource second;

    public ConfigurationComparator(ConfigurationSource first, ConfigurationSource second) {
        this.first = first;
        this.second = second;
    }

    /**
     * A null source loses to the other one. A source whose load returns null, or whose text has
     * no signed_date that parses, also loses, and if both fail, second is returned.
     */
    public ConfigurationSource getNewer() {
        if (first == null || second == null) {
            return first != null ? first : second;
        }

        Response f = first.load();
        Response s = second.load();
        if (f == null || s == null) {
            return f != null ? first : second;
        }

        try {
            JSONObject firstJson = new JSONObject(f.getString());
            JSONObject secondJson = new JSONObject(s.getString());
            String firstDate = firstJson.getString("signed_date");
            String secondDate = secondJson.getString("signed_date");
            Date firstSignedDate = com.shared.util.Utils.parseDate(firstDate);
            Date secondSignedDate = com.shared.util.Utils.parseDate(secondDate);
            // after is strict, so equal dates pick second.
            return firstSignedDate.after(secondSignedDate) ? first : second;
        } catch (Exception e) {
            Logging.getLogger().error("error while parsing configuration dates", e);
            // The first source wins only when it is the one that parses.
            try {
                com.shared.util.Utils.parseDate(new JSONObject(f.getString()).getString("signed_date"));
                return first;
            } catch (Exception firstError) {
                return second;
            }
        }
    }
}
