/*
 * Deserializes an auto-drip schedule in two passes. First, a separate Gson fills every field
 * marked with @Expose. Then each weekday fire date and the fire time are parsed again by hand and
 * overwritten. Each of these timestamps is read as UTC and handed back as a Calendar in the
 * device's default time zone.
 */
package app.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.dornera.mainSDK.data.models.user.AutoDripSchedule;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class AutoDripScheduleTypeAdapter implements JsonDeserializer<AutoDripSchedule> {
    @Override
    public AutoDripSchedule deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(json.isJsonNull()){
            return null;
        }

        // This Gson is built fresh with only these two settings and no type adapters registered,
        // so the fromJson call below does not re-enter this deserializer; serializeNulls only
        // affects output, never parsing.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.serializeNulls();
        Gson gson = builder.create();

        AutoDripSchedule autoDripSchedule = gson.fromJson(json, AutoDripSchedule.class);

        // These setters overwrite whatever the @Expose pass put in these fields, so the
        // hand-parsed Calendars are what callers see.
        autoDripSchedule.setMonfiredate(parseDate(json.getAsJsonObject().get("monfiredate")));
        autoDripSchedule.setTuesfiredate(parseDate(json.getAsJsonObject().get("tuesfiredate")));
        autoDripSchedule.setWedfiredate(parseDate(json.getAsJsonObject().get("wedfiredate")));
        autoDripSchedule.setThurfiredate(parseDate(json.getAsJsonObject().get("thurfiredate")));
        autoDripSchedule.setFrifiredate(parseDate(json.getAsJsonObject().get("frifiredate")));
        autoDripSchedule.setSatfiredate(parseDate(json.getAsJsonObject().get("satfiredate")));
        autoDripSchedule.setSunfiredate(parseDate(json.getAsJsonObject().get("sunfiredate")));
        autoDripSchedule.setFiretime(parseDate(json.getAsJsonObject().get("firetime")));

        Set<Calendar> calendarSet = new HashSet<>();
        calendarSet.add(autoDripSchedule.getMonfiredate());
        calendarSet.add(autoDripSchedule.getTuesfiredate());
        calendarSet.add(autoDripSchedule.getWedfiredate());
        calendarSet.add(autoDripSchedule.getThurfiredate());
        calendarSet.add(autoDripSchedule.getFrifiredate());
        calendarSet.add(autoDripSchedule.getSatfiredate());
        calendarSet.add(autoDripSchedule.getSunfiredate());

        return autoDripSchedule;
    }

    private Calendar parseDate(JsonElement element){
        // A JSON null or an empty string gives a null Calendar rather than a parsed one.
        if(!element.isJsonNull() && !TextUtils.isEmpty(element.getAsString())){

            TimeZone utc = TimeZone.getTimeZone("UTC");

            Calendar calendar = Calendar.getInstance(utc);

            // The 'T' and 'Z' in the pattern are literal characters, so the text is taken as UTC
            // only because of the setTimeZone call below, not because of the trailing Z.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(utc);
            try {
                Date parsedDate = format.parse(element.getAsString());
                calendar.setTime(parsedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Convert to local
            Calendar localDate = Calendar.getInstance(TimeZone.getDefault());
            // Copying the millisecond value keeps the same instant, while the field values such as
            // hour and day follow the default zone.
            localDate.setTimeInMillis(calendar.getTimeInMillis());

            return localDate;
        }
        return null;
    }
}
