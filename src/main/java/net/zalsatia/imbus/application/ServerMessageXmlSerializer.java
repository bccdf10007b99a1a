/*
 * Parses XML strings with a namespace-aware pull parser to detect and read a ServerMessage
 * element. One factory is created in the constructor from the class name in the
 * XmlPullParserFactory.PROPERTY_NAME system property. Both methods share that factory, and each
 * makes its own parser.
 */
package net.zalsatia.imbus.application;

import java.io.StringReader;

import net.zalsatia.smarttimetable2.xml.XmlSerializerException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServerMessageXmlSerializer {

    private XmlPullParserFactory factory;

    /**
     * Any failure to create the factory is wrapped in XmlSerializerException, so no instance
     * exists without a factory.
     */
    public ServerMessageXmlSerializer() throws XmlSerializerException {
        try {
            String xmlPullParserFactoryClassName = System.getProperty(org.xmlpull.v1.XmlPullParserFactory.PROPERTY_NAME);
            this.factory = XmlPullParserFactory.newInstance(xmlPullParserFactoryClassName, null);
            this.factory.setNamespaceAware(true);
        } catch (XmlPullParserException e) {
            throw new XmlSerializerException(e);
        }
    }

    /**
     * True only when the first start tag is named ServerMessage. A document with no element,
     * malformed XML or any other exception gives false.
     */
    public boolean canDeserializeXml(String xml) {
        try {
            XmlPullParser xpp = this.factory.newPullParser();
            StringReader stringReader = new StringReader(xml);
            xpp.setInput(stringReader);
            int eventType = xpp.getEventType();
            while (true) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();
                        return tagName.equals("ServerMessage");
                    default:
                        break;
                }
                eventType = xpp.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    stringReader.close();
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Creates the message on a ServerMessage start tag. Text before that tag is ignored, and each
     * later text event overwrites the message, so the last text wins. For
     * "<ServerMessage>Hi</ServerMessage>" the result holds "Hi". Returns null when no such tag
     * appears; parse errors are wrapped in XmlSerializerException.
     */
    public ServerMessage deserialize(String xml) throws XmlSerializerException {
        ServerMessage serverMessage = null;
        try {
            XmlPullParser xpp = this.factory.newPullParser();
            StringReader stringReader = new StringReader(xml);
            xpp.setInput(stringReader);
            int eventType = xpp.getEventType();
            do {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xpp.getName();
                        if (tagName.equals("ServerMessage")) {
                            serverMessage = new ServerMessage();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (serverMessage != null) {
                            String text = xpp.getText();
                            serverMessage.setMessage(text);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            } while (eventType != XmlPullParser.END_DOCUMENT);
            stringReader.close();
        } catch (Exception e) {
            throw new XmlSerializerException(e);
        }
        return serverMessage;
    }
}
