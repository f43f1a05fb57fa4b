/*
 * Gson adapter that writes dates as second-precision local time strings in the Asia/Tehran zone,
 * with no zone designator, and parses them back the same way.
 */
package com.zalbetro.bankotp.helper;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TehranDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

  private final DateFormat formatter;

  public TehranDateAdapter() {
    // The pattern renders exactly 19 characters, so deserialize keeps only the first 19 of the
    // input and drops any fraction or offset after them.
    formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    formatter.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
  }

  @Override
  public synchronized Date deserialize(JsonElement pJsonDate, Type pFomat, JsonDeserializationContext pArrayOfDates) {
    try {
      // SimpleDateFormat keeps mutable state, so every use of the shared formatter runs under a
      // lock.
      synchronized (formatter) {
        // An input shorter than 19 characters makes substring throw, and the catch below does not
        // handle that.
        return formatter.parse(pJsonDate.getAsString().substring(0, 19));
      }
    } catch (ParseException e) {
      // A string that does not parse is logged, and the method returns null.
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public synchronized JsonElement serialize(Date pSrcDate, Type pFormat, JsonSerializationContext pPrimitives) {
    synchronized (formatter) {
      String dateFormatAsString = formatter.format(pSrcDate);
      return new JsonPrimitive(dateFormatAsString);
    }
  }

}
