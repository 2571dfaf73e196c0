/*
 * Deserializes an action-path item by letting a separate Gson fill only the fields marked with
 * @Expose, and returns null for a JSON null input. The FullContent value is read from the raw
 * object but does not change the returned item.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem;

import java.lang.reflect.Type;

public class PelraTecPathItemTypeAdapter implements JsonDeserializer<PelraTecPathItem> {
    @Override
    public PelraTecPathItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if(json.isJsonNull()){
            return null;
        }

        // A newly built Gson with no adapters registered is used, so fromJson here does not
        // recurse into this deserializer.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.serializeNulls();
        Gson gson = builder.create();

        PelraTecPathItem pelraTecPathItem = gson.fromJson(json, PelraTecPathItem.class);

        if(json.getAsJsonObject().has("FullContent")){
            JsonElement fullContentElement = json.getAsJsonObject().get("FullContent");
            if(fullContentElement.isJsonNull()){

            } else {
                if(!fullContentElement.toString().isEmpty()){

                }
            }
        }

        return pelraTecPathItem;
    }
}
