/*
 * Parses a font-family XML resource into one of two results. When the authority, provider package
 * and query attributes are all present, it builds a provider request with certificates, style and
 * timeout. Otherwise it builds a list of local font entries from the child font elements.
 * Attributes are read through TypedArrays built from the attribute arrays in Logger, and each
 * array is recycled once read. Subtrees that are not needed are consumed by skipElement, and
 * certificates are decoded from Base64 string-array resources.
 */
package font;

import app.util.Logger;
import b0.FontProviderQuery;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class FontResourceParser {

    /**
     * Common type for the two parse outcomes, FontFamilyFiles and FontProviderResult.
     */
    public interface FontParseResult {
    }

    public static final class FontFamilyFiles implements FontParseResult {
        /**
         * When built by parseFontFamily, this array always has at least one entry.
         */
        public final FontFileEntry[] entries;

        public FontFamilyFiles(FontFileEntry[] entries) {
            this.entries = entries;
        }
    }

    public static final class FontProviderResult implements FontParseResult {
        public final FontProviderQuery request;

        /**
         * Style defaults to 1 and timeout to 500 when the font-family element does not set them.
         */
        public final int style;
        public final int timeout;

        public FontProviderResult(FontProviderQuery request, int style, int timeout) {
            this.request = request;
            this.style = style;
            this.timeout = timeout;
        }
    }

    public static FontParseResult parseFontFamily(final XmlResourceParser parser, final Resources resources)
            throws XmlPullParserException, IOException {
        int type;
        // Skips every event up to the first element. Reaching the end of the document first leads
        // to the exception below.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        // Throws XmlPullParserException when the first element is not font-family.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            final TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser), Logger.FONT_FAMILY_ATTRS);
            // attribute indices within the font-family styleable
            final String authority = array.getString(0);
            final String providerPackage = array.getString(4);
            final String query = array.getString(5);
            // A missing certificates attribute gives 0, which readCertificates turns into an empty
            // list.
            final int certificatesArrayResId = array.getResourceId(1, 0);
            final int style = array.getInteger(2, 1);
            final int timeoutMs = array.getInteger(3, 500);
            array.recycle();

            // All three provider strings must be set. If any one is missing, the family is read as
            // local font files instead.
            if (authority != null && providerPackage != null && query != null) {
                // Provider families take nothing from their children, so each child is consumed
                // until the font-family end tag.
                while (parser.next() != XmlPullParser.END_TAG) {
                    skipElement(parser);
                }
                final List<List<byte[]>> certs = readCertificates(resources, certificatesArrayResId);
                return new FontProviderResult(
                        new FontProviderQuery(authority, providerPackage, query, certs),
                        style, timeoutMs);
            } else {
                final List<FontFileEntry> fontFamilies = new ArrayList<>();
                while (parser.next() != XmlPullParser.END_TAG) {
                    // Events other than element starts, such as text, are passed over.
                    if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                    if (parser.getName().equals("font")) {
                        final TypedArray fontAttrs = resources.obtainAttributes(Xml.asAttributeSet(parser),
                                Logger.FONT_FAMILY_FONT_ATTRS);
                        // each attribute is read from its app index if set, else from its android: index
                        final int weightAttr = fontAttrs.hasValue(8) ? 8 : 1;
                        // Weight defaults to 400. The font is italic only when the attribute value
                        // is exactly 1.
                        final int weight = fontAttrs.getInt(weightAttr, 400);
                        final int italicAttr = fontAttrs.hasValue(6) ? 6 : 2;
                        final boolean isItalic = 1 == fontAttrs.getInt(italicAttr, 0);
                        final int ttcIndexAttr = fontAttrs.hasValue(9) ? 9 : 3;
                        final int variationSettingsAttr = fontAttrs.hasValue(7) ? 7 : 4;
                        final String variationSettings = fontAttrs.getString(variationSettingsAttr);
                        final int ttcIndex = fontAttrs.getInt(ttcIndexAttr, 0);
                        final int resourceAttr = fontAttrs.hasValue(5) ? 5 : 0;
                        final int resourceId = fontAttrs.getResourceId(resourceAttr, 0);
                        // The same attribute is read both as a resource id and as its string
                        // value, so an entry can carry either or both.
                        final String filePath = fontAttrs.getString(resourceAttr);
                        fontAttrs.recycle();

                        // Consumes anything nested inside the font element so the outer loop
                        // resumes at the next sibling.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            skipElement(parser);
                        }
                        fontFamilies.add(new FontFileEntry(filePath, weight, isItalic,
                                variationSettings, ttcIndex, resourceId));
                    } else {
                        skipElement(parser);
                    }
                }
                // A family with no font children yields null rather than an empty FontFamilyFiles.
                if (!fontFamilies.isEmpty()) {
                    return new FontFamilyFiles(
                            fontFamilies.toArray(new FontFileEntry[fontFamilies.size()]));
                }
            }
        } else {
            skipElement(parser);
        }
        return null;
    }

    /**
     * Supports two layouts. If the first item is a reference, each item names a string array and
     * becomes one certificate list, and items whose id is 0 are skipped. Otherwise the array
     * itself holds Base64 strings and becomes a single list. For example, two references with one
     * string each give [[c1],[c2]]. An id of 0 or an empty array gives an empty list, and the
     * typed array is recycled on every path.
     */
    public static List<List<byte[]>> readCertificates(Resources resources, int certificatesId) {
        if (certificatesId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(certificatesId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            List<List<byte[]>> result = new ArrayList<>();
            if (typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < typedArray.length(); i++) {
                    int certId = typedArray.getResourceId(i, 0);
                    if (certId != 0) {
                        String[] array = resources.getStringArray(certId);
                        List<byte[]> certs = new ArrayList<>();
                        for (String str : array) {
                            certs.add(Base64.decode(str, Base64.DEFAULT));
                        }
                        result.add(certs);
                    }
                }
            } else {
                String[] array = resources.getStringArray(certificatesId);
                List<byte[]> certs = new ArrayList<>();
                for (String str : array) {
                    certs.add(Base64.decode(str, Base64.DEFAULT));
                }
                result.add(certs);
            }
            return result;
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Starts at depth 1, so it must be called while positioned on a START_TAG whose end has not
     * yet been read. For <a><b/></a> called at a, the start of b raises the depth to 2, the end of
     * b lowers it to 1, and the end of a lowers it to 0 and returns.
     */
    public static void skipElement(final XmlResourceParser parser) throws XmlPullParserException, IOException {
        int elementLevel = 1;
        while (elementLevel > 0) {
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {
                ++elementLevel;
            } else if (type == XmlPullParser.END_TAG) {
                --elementLevel;
            }
        }
    }

    public static final class FontFileEntry {
        /**
         * Only the path is final; the other fields stay mutable after construction.
         */
        public final String path;
        public int weight;
        public boolean italic;
        public String variationSettings;
        public int ttcIndex;
        public int resourceId;

        public FontFileEntry(String path, int weight, boolean italic, String variationSettings, int ttcIndex,final int resourceId) {
            this.path = path;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }
    }
}
