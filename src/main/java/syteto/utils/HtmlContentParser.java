package syteto.utils;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The HTML content of a response, from which vars are extracted: its forms (with their items and
 * options) and its hyperlinks.
 */
public class HtmlContentParser {

	private static final Pattern TAG = Pattern.compile("<(/?)(form|input|select|option|textarea|button|a)\\b((?:[^>\"']|\"[^\"]*\"|'[^']*')*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?");

	private String content;
	private FormTable formTable = null;
	private HyperlinkTable hyperlinkTable = null;

	public HtmlContentParser(HttpTestURL testURL, HttpLoadTest httpLoadTest) {
		this.content = testURL.hasContent() ? testURL.getContentString() : "";
	}

	/** the value of the URL rewrite parameter (e.g. ";jsessionid=...") in the page, null if none */
	public String extractUrlRewriteParamValue(String paramName) {
		Matcher m = Pattern.compile(";" + Pattern.quote(paramName) + "=([^?#\"'&;>\\s]+)", Pattern.CASE_INSENSITIVE).matcher(content);
		return m.find() ? m.group(1) : null;
	}

	public FormTable getFormTable() {
		if (formTable == null)
			parse();
		return formTable;
	}

	public HyperlinkTable getHyperlinkTable() {
		if (hyperlinkTable == null)
			parse();
		return hyperlinkTable;
	}

	/** the forms and hyperlinks of the page; the text of an option or text area runs until the next tag */
	private void parse() {
		formTable = new FormTable();
		hyperlinkTable = new HyperlinkTable();
		Form form = null;
		FormItem select = null;
		Matcher m = TAG.matcher(content);
		while (m.find()) {
			String tag = m.group(2).toLowerCase();
			boolean end = m.group(1).length() > 0;
			Hashtable<String, String> attributes = end ? null : attributes(m.group(3));
			if (tag.equals("a")) {
				if (!end && attributes.containsKey("href"))
					hyperlinkTable.add(attributes.get("href"));
			}
			else if (tag.equals("form")) {
				form = end ? null : new Form(attributes);
				if (form != null)
					formTable.forms.addElement(form);
				select = null;
			}
			else if ((form != null) && !end) {
				String text = content.substring(m.end(), nextTag(m.end()));
				if (tag.equals("option") && (select != null))
					select.addOption(attributes.containsKey("value") ? attributes.get("value") : StringEscapeUtils.unescapeHtml4(text.trim()), StringEscapeUtils.unescapeHtml4(text.trim()), attributes.containsKey("selected"));
				else if (!tag.equals("option") && attributes.containsKey("name")) {
					FormItem item = new FormItem(attributes.get("name"), tag.equals("textarea") ? StringEscapeUtils.unescapeHtml4(text) : attributes.get("value"));
					String type = attributes.get("type");
					if (((type == null) || !(type.equalsIgnoreCase("radio") || type.equalsIgnoreCase("checkbox")) || attributes.containsKey("checked")) && !form.items.items.containsKey(item.name))
						form.items.items.put(item.name, item);
					select = tag.equals("select") ? item : null;
				}
			}
		}
	}

	private int nextTag(int from) {
		int pos = content.indexOf('<', from);
		return (pos == -1) ? content.length() : pos;
	}

	/** the attributes of a tag, names in lower case, values without quotes and HTML entities */
	private static Hashtable<String, String> attributes(String text) {
		Hashtable<String, String> attributes = new Hashtable<String, String>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find()) {
			String value = (m.group(2) == null) ? "" : m.group(2);
			if (value.startsWith("\"") || value.startsWith("'"))
				value = value.substring(1, value.length() - 1);
			attributes.put(m.group(1).toLowerCase(), StringEscapeUtils.unescapeHtml4(value));
		}
		return attributes;
	}


	// --- forms

	public static class FormTable {
		private Vector<Form> forms = new Vector<Form>();

		/** the form at index (from 0), null if none */
		public Form getForm(int index) {
			return (index < forms.size()) ? forms.elementAt(index) : null;
		}

		/** the first form of that name, null if none */
		public Form getForm(String name) {
			for (Form form : forms)
				if (name.equals(form.attributes.get("name")))
					return form;
			return null;
		}
	}

	public static class Form {
		private Hashtable<String, String> attributes;
		private FormItemTable items = new FormItemTable();

		Form(Hashtable<String, String> attributes) {
			this.attributes = attributes;
		}

		public FormItemTable getFormItemTable() {
			return items;
		}

		/** the value of the form item, null if there is no such item */
		public String getFormItemValue(String name) {
			FormItem item = items.getFormItem(name);
			return (item == null) ? null : item.getValue();
		}

		/** a CGI parameter of the action URL */
		public String getActionParam(String name) {
			return new ParseUrlCgi(Lib.nullToBlank(attributes.get("action"))).getParameter(name);
		}

		/** a CGI parameter of the URL the form is sent to: its items, then the parameters of its action URL */
		public String getTargetParam(String name) {
			String value = getFormItemValue(name);
			return (value != null) ? value : getActionParam(name);
		}
	}

	public static class FormItemTable {
		private Hashtable<String, FormItem> items = new Hashtable<String, FormItem>();

		public FormItem getFormItem(String name) {
			return items.get(name);
		}
	}

	public static class FormItem {
		private String name;
		private String value;
		private Vector<String[]> options = new Vector<String[]>();

		FormItem(String name, String value) {
			this.name = name;
			this.value = value;
		}

		void addOption(String value, String text, boolean selected) {
			options.addElement(new String[] {value, text});
			if (selected || (options.size() == 1))
				this.value = value;
		}

		/** the value; of a select: the value of its selected (or first) option */
		public String getValue() {
			return (value == null) ? "" : value;
		}

		/** the value of the option at index (from 0), null if none */
		public String getOptionValue(int index) {
			return (index < options.size()) ? options.elementAt(index)[0] : null;
		}

		/** the value of the option with that text, null if none */
		public String getOptionValue(String text) {
			for (String[] option : options)
				if (option[1].equals(text))
					return option[0];
			return null;
		}
	}


	// --- hyperlinks

	public static class HyperlinkTable {
		private Hashtable<String, ParseUrlCgi> links = new Hashtable<String, ParseUrlCgi>();

		/** the first hyperlink of each key: its file path, "?" and its CGI parameter names joined by "&amp;" */
		void add(String href) {
			ParseUrlCgi url = new ParseUrlCgi(href);
			if (!url.isValid())
				return;
			StringBuffer key = new StringBuffer(url.getFile());
			int q = href.indexOf('?');
			if (q != -1) {
				String[] params = href.substring(q + 1).split("#")[0].split("&");
				for (int i = 0; i < params.length; i++)
					key.append((i == 0) ? "?" : "&").append(params[i].split("=")[0]);
			}
			if (!links.containsKey(key.toString()))
				links.put(key.toString(), url);
		}

		public Hyperlink getUniqueHttpCgiHyperlink(String fileAndParameterNameKey) {
			ParseUrlCgi url = links.get(fileAndParameterNameKey);
			return (url == null) ? null : new Hyperlink(url);
		}
	}

	public static class Hyperlink {
		private ParseUrlCgi url;

		Hyperlink(ParseUrlCgi url) {
			this.url = url;
		}

		public String getCgiParameter(String name) {
			return url.getParameter(name);
		}
	}
}
