/*
 * Turns a JSON string holding a date and time without a zone into a Date, reading it as UTC. Empty
 * text yields null.
 */
package app.json;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTypeAdapter  implements  JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException {
        String dateAsString = json.getAsString();
        if(TextUtils.isEmpty(dateAsString)){
            return null;
        }

        // This value, the time at construction, is what gets returned when parsing throws a
        // ParseException.
        Date parsedDate = new Date();

        TimeZone utc = TimeZone.getTimeZone("UTC");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(utc);
        try {
            // DateFormat.parse(String) reads from the start of the text and ignores any characters
            // after the seconds field.
            parsedDate = format.parse(dateAsString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return parsedDate;
    }
}
