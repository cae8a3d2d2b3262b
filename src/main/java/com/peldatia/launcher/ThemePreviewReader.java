/*
 * Builds the list of preview drawable names from the app's theme_info XML resource, and
 * PreviewActivity turns each name into a scroller page.
 */
package com.peldatia.launcher;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class ThemePreviewReader {
    public List<String> previews = new ArrayList<String>();

    public ThemePreviewReader(Context context) {
        try {
            // The resource is looked up by name, so if it is missing the id is 0, getXml throws,
            // and control lands in the catch.
            int resId = context.getResources().getIdentifier("theme_info", "xml", context.getPackageName());
            XmlResourceParser parser = context.getResources().getXml(resId);

            int eventType = parser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG && "themePreview".equals(parser.getName())) {
                    // Every attribute value of each themePreview tag is taken in document order,
                    // whatever the attribute names are.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        previews.add(parser.getAttributeValue(i));
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            int msgResId = context.getResources().getIdentifier("theme_info_read_error", "string",
                    context.getPackageName());
            String error = context.getString(msgResId);
            Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
            toast.show();
            // Names added before the failure stay in the list; theme_icon is appended as a single
            // fallback preview after the error toast.
            previews.add("theme_icon");
        }
    }
}
