/*
 * Fills an HTML template by replacing its placeholder comment with body text.
 */
package net.zalsatia.smarttimetable2.util;

public class HtmlTemplateProcessor {

    private String htmlTemplate;

    public HtmlTemplateProcessor(String htmlTemplate) {
        // The template is checked once here, so evaluate never sees a null template.
        if (htmlTemplate == null) {
            throw new NullPointerException("htmlTemplate");
        }
        this.htmlTemplate = htmlTemplate;
    }

    public String evaluate(String body) {
        if (body == null) {
            body = "";
        }
        // String.replace substitutes every occurrence; a null body becomes empty, so the
        // placeholder is simply removed.
        return htmlTemplate.replace("<!-- @HtmlPlaceholder -->", body);
    }
}
