/*
 * Gson deserializer that turns a "yyyy-MM-dd kk:mm:ss" date string into a Date, using a configured
 * timezone offset when one is set. The offset is read as decimal hours from the Config singleton
 * and turned into a "+HH:MM" suffix. That suffix is appended to the input, which is then parsed
 * with a zone-aware pattern. Without an offset, the plain pattern is used in the device's default
 * zone. If the first parse fails, the plain pattern is tried once more, and a second failure gives
 * null instead of an exception.
 */
package com.zalverel.models;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalverel.config.Config;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        String timezone = Config.instance().timezone;
        Date date;
        String format;
        String jsonStr = json.getAsString();
        if(!TextUtils.isEmpty(timezone)) {
            double offset = 0;
            try {
                // An offset that is not a number is logged and treated as 0, which gives the
                // suffix "+00:00".
                offset = Double.parseDouble(timezone);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int hours = (int)offset;
            // Worked example: offset 5.5 gives hours 5, minutes 30, and the suffix "+05:30";
            // offset -3.5 gives "-03:30".
            int minutes = (int) (60 * (offset - hours));
            String hoursStr = String.format(Locale.US, "%02d", Math.abs(hours));
            String minutesStr = String.format(Locale.US, "%02d", Math.abs(minutes));
            timezone = hoursStr + ":" + minutesStr;
            // The sign comes from the whole offset, so -0.5 gives "-00:30".
            timezone = (offset < 0 ? "-" : "+") + timezone;
            jsonStr += timezone;
            // XXX accepts the "+05:30" form built above, and kk reads hours 1 to 24.
            format = "yyyy-MM-dd kk:mm:ssXXX";
        } else {
            format = "yyyy-MM-dd kk:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try{
            date = sdf.parse(jsonStr);
        }catch(ParseException e)
        {
            try {
                e.printStackTrace();
                // DateFormat.parse(String) stops where the pattern ends, so any offset suffix
                // appended above is ignored here and the time is read in the default zone.
                sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
                date= sdf.parse(jsonStr);
            } catch (ParseException e2) {
                e2.printStackTrace();
                return null;
            }
        }
        return date;
    }
}
