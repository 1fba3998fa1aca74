package io.rollout.configuration;

import io.rollout.networking.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A configuration stored in a file. */
public class ConfigurationSource {
    private final File file;

    public ConfigurationSource(File file) {
        this.file = file;
    }

    /** The file's text, or null when there is nothing to load: the file is missing or unreadable. */
    public Response load() {
        try {
            return new Response(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }
}
