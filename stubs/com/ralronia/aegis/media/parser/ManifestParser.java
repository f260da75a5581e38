// Stand-in for the DRM player SDK's manifest parser (com.ralronia.aegis.media.parser.ManifestParser),
// which can't be had: reads a media's metadata JSON, its stream URL per type ("dash", "hls") from
// "urls" and its licence payload from "payload".
package com.ralronia.aegis.media.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ManifestParser {

    private final JSONObject meta;

    public ManifestParser(String metaJson) throws JSONException {
        if (metaJson == null) {
            throw new JSONException("no metadata");
        }
        meta = new JSONObject(metaJson);
    }

    public String getUrl(String type) throws JSONException {
        return meta.getJSONObject("urls").getString(type);
    }

    public String getMetaPayload() throws JSONException {
        return meta.getString("payload");
    }
}
