/*
 * Checks that SipHtmlTemplateProcessor replaces each colour placeholder with "#rrggbb" in lower
 * case, dropping the alpha byte, so 0xFF0000FF becomes "#0000ff". It also checks that the marker
 * comment is replaced by the HTML passed to evaluate.
 */
package net.zalsatia.smarttimetable2.sip;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SipHtmlTemplateProcessorTest {

    @Test
    public void coloursHaveSixHexDigits() {
        SipHtmlTemplateProcessor processor = new SipHtmlTemplateProcessor(
                "@TEXT_COLOR_PRIMARY @TEXT_COLOR_SECONDARY @TEXT_COLOR_TERTIARY @BACKGROUND_COLOR <!-- @SIP_TIMETABLE_HTML -->",
                0xFF000000, 0xFF0000FF, 0xFF00FF00, 0xFFFFFFFF);
        assertEquals("#000000 #0000ff #00ff00 #ffffff <table/>", processor.evaluate("<table/>"));
    }
}
