/*
 * Deserializes a country by first filling its @Expose fields with a separate Gson. It then
 * rewrites the name, country code and list of states from the raw JSON object. Double-quote
 * characters are stripped from each string it sets, and a JSON null input yields null.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornera.mainSDK.data.models.address.Country;
import com.dornera.mainSDK.data.models.address.CountryState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class CountryTypeAdapter implements JsonDeserializer<Country> {

    /**
     * These static keys are shared by the country object and by each state object, where Name is
     * also used for the state's name.
     */
    private static String nameKey = "Name";
    private static String countryCodeKey = "CountryCode";
    private static String statesKey = "States";

    private static String stateCodeKey = "StateCode";

    @Override
    public Country deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if(json.isJsonNull()){
            return null;
        }

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.serializeNulls();
        Gson gson = builder.create();

        Country country = gson.fromJson(json, Country.class);

        if(json.getAsJsonObject().has(nameKey)){
            // getAsString already returns the text without JSON quotes, so replace only removes
            // quote characters that are inside the value itself.
            country.setName(json.getAsJsonObject().get(nameKey).getAsString().replace("\"", ""));
        }

        if(json.getAsJsonObject().has(countryCodeKey)){
            country.setCountryCode(json.getAsJsonObject().get(countryCodeKey).getAsString().replace("\"", ""));
        }

        if(json.getAsJsonObject().has(statesKey)){
            if(!json.getAsJsonObject().get(statesKey).isJsonNull()){
                // The states list is only replaced when States is present and not null; otherwise
                // the list from the @Expose pass is kept.
                JsonArray jsonArray = json.getAsJsonObject().getAsJsonArray(statesKey);
                Iterator<JsonElement> iterator = jsonArray.iterator();
                ArrayList<CountryState> countryStates = new ArrayList<>();
                while(iterator.hasNext()){
                    // Each array element is cast to JsonObject, so the array is expected to hold
                    // only objects.
                    JsonObject object = (JsonObject)iterator.next();
                    // A state without a StateCode key is skipped and never reaches the list.
                    if(object.has(stateCodeKey)){
                        // toString returns the JSON text with its quotes, so stripping them is
                        // what yields the raw value; for example, the string "AB" serializes as
                        // the text "AB" with quotes, and the replace turns that into AB.
                        String stateCode = object.get(stateCodeKey).toString().replace("\"","");
                        // A missing or null Name leaves the state name as an empty string, never
                        // null.
                        String stateName = "";
                        if(object.has(nameKey) && !object.get(nameKey).isJsonNull()) {
                            stateName = object.get(nameKey).toString().replace("\"","");
                        }
                        countryStates.add(new CountryState(stateName, stateCode));
                    }
                }
                country.setStates(countryStates);
            }
        }

        return country;
    }
}
