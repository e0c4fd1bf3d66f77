package app.render;

import h2.JsonMap;
import h2.JsonParseException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The document behind a kind 11 component: a text with %NAME% tokens, the box it answers touches
 * in (fractions of the component, x, y, width, height) and the images it fetches. state 0 waits
 * for the document at url, 1 for the images, 2 is ready, 100 and above failed.
 */
public final class TextTemplate {
	public int state;
	public String url;
	public Config pending;
	public String template;
	public final ArrayList tokens = new ArrayList();
	public final ArrayList entries = new ArrayList();
	public float[] bounds = {0.0F, 0.0F, 1.0F, 1.0F};

	public final void reset() {
		this.url = null;
		this.pending = null;
		this.template = null;
		this.tokens.clear();
		this.entries.clear();
		this.bounds = new float[]{0.0F, 0.0F, 1.0F, 1.0F};
	}

	/**
	 * Reads the JSON object: "text", "bounds" [x, y, w, h], "tokens" [{"name", "value"}] (a
	 * number gives an index token, anything else a text token) and "images" [{"url", "bounds"}].
	 * Each image is fetched through the factory; one with a malformed url is left out.
	 */
	public final void parse(SessionData document, MessageFactory factory) throws UnsupportedEncodingException {
		JsonMap map = (JsonMap) document.data;
		JSONObject json = map.map;
		this.template = json.optString("text", null);
		this.bounds = HttpMethod.readTransform(map, "bounds");
		JSONArray list = json.optJSONArray("tokens");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject token = list.optJSONObject(i);
			if (token != null) {
				String name = token.optString("name");
				Object value = token.opt("value");
				if (value instanceof Number) {
					this.tokens.add(new ValueOption(name, ((Number) value).intValue()));
				} else {
					TextTag tag = new TextTag(name);
					tag.text = String.valueOf(value);
					this.tokens.add(tag);
				}
			}
		}

		list = json.optJSONArray("images");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject image = list.optJSONObject(i);
			if (image != null) {
				LocLoader entry = new LocLoader();
				try {
					entry.matrixValues = HttpMethod.readTransform(new JsonMap(image.toString()), "bounds");
					entry.cacheRef = factory.fetchConfig(new URL(image.optString("url")));
				} catch (JsonParseException ex) {
					throw new UnsupportedEncodingException(ex.getMessage());
				} catch (MalformedURLException ex) {
					continue;
				}
				this.entries.add(entry);
			}
		}
	}
}
