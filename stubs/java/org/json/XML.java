// Stand-in for org.json's XML (org.json:json, whose classes would clash with Android's own org.json that
// the app runs on). Only the member the app calls: toJSONObject(String), which turns an XML document
// into a JSONObject as org.json does: each element becomes a key of its parent (a repeated element
// becomes a JSONArray), attributes become keys of their element, an element with only text becomes
// that text, and text beside attributes or child elements goes under "content". Values are kept as
// the XML's text; Android's JSONObject converts them on getInt, getDouble or getBoolean.
package org.json;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XML {

    public static JSONObject toJSONObject(String xml) throws JSONException {
        JSONObject documento = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Entities declared in the document's DOCTYPE are expanded.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, true);
            parser.setInput(new StringReader(xml));
            for (int evento = parser.next(); evento != XmlPullParser.END_DOCUMENT; evento = parser.next()) {
                if (evento == XmlPullParser.START_TAG) {
                    documento.accumulate(parser.getName(), lerElemento(parser));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            JSONException erro = new JSONException("XML inválido: " + e.getMessage());
            erro.initCause(e);
            throw erro;
        }
        return documento;
    }

    /** Reads the element the parser is on, up to its end tag. */
    private static Object lerElemento(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject elemento = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            elemento.accumulate(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        StringBuilder texto = new StringBuilder();
        for (int evento = parser.next(); evento != XmlPullParser.END_TAG; evento = parser.next()) {
            if (evento == XmlPullParser.START_TAG) {
                elemento.accumulate(parser.getName(), lerElemento(parser));
            } else if (evento == XmlPullParser.TEXT) {
                texto.append(parser.getText());
            }
        }

        String conteudo = texto.toString().trim();
        if (elemento.length() == 0) {
            return conteudo;
        }
        if (!conteudo.isEmpty()) {
            elemento.accumulate("content", conteudo);
        }
        return elemento;
    }
}
