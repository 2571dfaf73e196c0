/*
 * Deserializes an optimism item by filling its @Expose fields with a separate Gson. It then
 * removes every whitespace character from the image link and derives a thumbnail link from it,
 * inserting "_thumb" before the extension. A JSON null input yields null.
 */
package app.json;

import android.text.TextUtils;

import app.format.FilePathUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dornera.mainSDK.data.models.sharable.Optimism;

import java.lang.reflect.Type;

public class OptimismTypeAdapter implements JsonDeserializer<Optimism> {
    @Override
    public Optimism deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if(json.isJsonNull()){
            return null;
        }

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.serializeNulls();
        Gson gson = builder.create();

        Optimism optimism = gson.fromJson(json, Optimism.class);

        // Generates Thumbnail path from the original path as follows:
        // originalpath/file_name.png is thumb as originalpath/file_name_thumb.png
        if(optimism.getImageLink() != null) {
            // The regex removes all whitespace anywhere in the link, not only at its ends, so "a
            // b.png" becomes "ab.png".
            optimism.setImageLink(optimism.getImageLink().replaceAll("\\s+", ""));
        }
        String imageUrl = optimism.getImageLink();
        if(imageUrl != null && !imageUrl.isEmpty()) {
            String pathStripped = FilePathUtils.removeExtension(imageUrl);
            String ext = FilePathUtils.getExtension(imageUrl);
            // If either the path with its extension removed or the extension itself comes back
            // empty, the thumbnail falls back to the full image link.
            if(!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(pathStripped) && !TextUtils.isEmpty(ext)) {
                // For example, a path ending in file.png gives a thumbnail ending in
                // file_thumb.png.
                optimism.setImageLinkThumbnail(pathStripped + "_thumb" + "." + ext);
            } else {
                optimism.setImageLinkThumbnail(imageUrl);
            }
        } else {
            // A null or empty image link leaves the thumbnail as an empty string rather than null.
            optimism.setImageLinkThumbnail("");
        }

        return optimism;
    }
}
