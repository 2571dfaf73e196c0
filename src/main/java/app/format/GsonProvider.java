/*
 * Supplies one shared Gson instance, built on the first request. It serializes only fields marked
 * with @Expose, writes nulls explicitly, and sends dates and several model types through their own
 * type adapters. After the first call, getGson returns the same instance every time.
 */
package app.format;

import app.json.AutoDripScheduleTypeAdapter;
import app.json.CampaignTypeAdapter;
import app.json.CountryTypeAdapter;
import app.json.DateTypeAdapter;
import app.json.PelraTecPathItemTypeAdapter;
import app.json.OptimismTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dornera.mainSDK.data.models.actionpath.PelraTecPathItem;
import com.dornera.mainSDK.data.models.address.Country;
import com.dornera.mainSDK.data.models.sharable.Campaign;
import com.dornera.mainSDK.data.models.sharable.Optimism;
import com.dornera.mainSDK.data.models.user.AutoDripSchedule;

import java.util.Date;

public class GsonProvider {

    private static Gson gson;

    private static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        // Fields without @Expose are skipped in both directions, so a new model field is ignored
        // until it is annotated.
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        builder.registerTypeAdapter(Campaign.class, new CampaignTypeAdapter());
        builder.registerTypeAdapter(AutoDripSchedule.class, new AutoDripScheduleTypeAdapter());
        builder.registerTypeAdapter(Optimism.class, new OptimismTypeAdapter());
        builder.registerTypeAdapter(Country.class, new CountryTypeAdapter());
        builder.registerTypeAdapter(PelraTecPathItem.class, new PelraTecPathItemTypeAdapter());
        builder.serializeNulls();
        return builder.create();
    }

    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonProvider.class) {
                // Checked again inside the lock so that a thread that waited there does not build
                // a second instance.
                if (gson == null) {
                    gson = buildGson();
                }
            }
        }
        return gson;
    }
}
