/*
 * Deserializes a campaign by filling its @Expose fields with a separate Gson and then setting the
 * id and link by hand. The id can come from any one of three primary-key names, and a JSON null
 * input yields null.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dornera.mainSDK.data.models.sharable.Campaign;

import java.lang.reflect.Type;

public class CampaignTypeAdapter implements JsonDeserializer<Campaign> {
    @Override
    public Campaign deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if(json.isJsonNull()){
            return null;
        }

        // A new Gson with no adapters registered is used, so fromJson does not call back into this
        // class.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.serializeNulls();
        Gson gson = builder.create();

        Campaign campaign = gson.fromJson(json, Campaign.class);

        // The first key present wins, in this order. For example, an object that has both
        // MainVideoPK and CampaignPK takes its id from CampaignPK. With none of the three keys
        // present, the id is left as the @Expose pass set it.
        if(json.getAsJsonObject().has("CampaignPK")){
            campaign.setId(json.getAsJsonObject().get("CampaignPK").getAsInt());
        }
        else if(json.getAsJsonObject().has("MainVideoPK")){
            campaign.setId(json.getAsJsonObject().get("MainVideoPK").getAsInt());
        }
        else if(json.getAsJsonObject().has("MainSocial_VideoPK")){
            campaign.setId(json.getAsJsonObject().get("MainSocial_VideoPK").getAsInt());
        }

        if(json.getAsJsonObject().has("Link")) {
            // A missing or null Link leaves the link as the @Expose mapping produced it.
            if(!json.getAsJsonObject().get("Link").isJsonNull()){
                campaign.setLink(json.getAsJsonObject().get("Link").getAsString());
            }
        }

        return campaign;
    }
}
