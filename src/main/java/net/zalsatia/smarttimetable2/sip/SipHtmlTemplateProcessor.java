/*
 * Turns an HTML template into a page by putting a timetable fragment and four colours into fixed
 * placeholders. The constructor stores the template and colours once, so one processor can render
 * any number of fragments. Each evaluate call formats the colours as CSS hex strings and replaces
 * every occurrence of each placeholder in the template.
 */
package net.zalsatia.smarttimetable2.sip;

public class SipHtmlTemplateProcessor {
	private String htmlTemplate;
	private int textColorPrimary;
	private int textColorSecondary;
	private int textColorTertiary;
	private int backgroundColor;
	
	public SipHtmlTemplateProcessor(String htmlTemplate,
			int textColorPrimary,
			int textColorSecondary,
			int textColorTertiary,
			int backgroundColor) {
		
		if (htmlTemplate == null)
			throw new NullPointerException("Argument 'htmlTemplate' must not be null.");
		
		this.htmlTemplate = htmlTemplate;
		this.textColorPrimary = textColorPrimary;
		this.textColorSecondary = textColorSecondary;
		this.textColorTertiary = textColorTertiary;
		this.backgroundColor = backgroundColor;
	}
	
	public String evaluate(String timetableHtml) {
		// A null fragment yields null rather than a page with an empty body.
		if (timetableHtml == null)
			return null;
		
		// Removes only this exact text, at every occurrence, so the fragment does not set its own
		// white background; other spellings such as "background:#fff" stay.
		String substitTimetableHtml = timetableHtml
				.replace("background: #fff;", "");
		
		// The mask drops the alpha byte and %06x pads to six digits, so 0xFF336699 (negative as an
		// int) gives "#336699" and 0x00000A gives "#00000a".
		String substitTextColorPrim = String.format("#%06x", textColorPrimary & 0xffffff);
		String substitTextColorSec = String.format("#%06x", textColorSecondary & 0xffffff);
		String substitTextColorTer = String.format("#%06x", textColorTertiary & 0xffffff);
		String substitBackgroundCol = String.format("#%06x", backgroundColor & 0xffffff);
		
		// The fragment is inserted before the colour placeholders are replaced, so any colour
		// placeholder text inside the fragment is replaced as well.
		String html = htmlTemplate
				.replace(SIP_TIMETABLE_HTML_PLACEHOLDER, substitTimetableHtml)
				.replace(TEXT_COLOR_PRIMARY_PLACEHOLDER, substitTextColorPrim)
				.replace(TEXT_COLOR_SECONDARY_PLACEHOLDER, substitTextColorSec)
				.replace(TEXT_COLOR_TERTIARY_PLACEHOLDER, substitTextColorTer)
				.replace(BACKGROUND_COLOR_PLACEHOLDER, substitBackgroundCol);
		
		return html;
	}
	
	private static final String SIP_TIMETABLE_HTML_PLACEHOLDER = "<!-- @SIP_TIMETABLE_HTML -->";
	private static final String TEXT_COLOR_PRIMARY_PLACEHOLDER = "@TEXT_COLOR_PRIMARY";
	private static final String TEXT_COLOR_SECONDARY_PLACEHOLDER = "@TEXT_COLOR_SECONDARY";
	private static final String TEXT_COLOR_TERTIARY_PLACEHOLDER = "@TEXT_COLOR_TERTIARY";
	private static final String BACKGROUND_COLOR_PLACEHOLDER = "@BACKGROUND_COLOR";
}
