/*
 * Holds one audio row parsed from JSON: id, stream url, title and the file id used for the header
 * image, plus a playing flag that the list fragment sets and clears.
 */
package de.talbevia.admin.rijsge.modules.audio.model;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;

import org.json.JSONObject;

public class AudioItem
{
	private String fileId;

	private String url;

	private String title;

	private int id;

	private boolean playing = false;

	/**
	 * A missing id gives -1, a missing url gives null and a missing title gives the localized
	 * fallback. fileId stays "" unless a "file" object supplies "string_id".
	 */
	public AudioItem(JSONObject json)
	{
		id = json.optInt("id", -1);
		url = json.optString("url", null);
		title = json.optString("title", TitanApp.getInstance().getResources().getString(R.string.audio_module_item_fallback_title));

		JSONObject file = json.optJSONObject("file");
		fileId = "";

		if (file != null)
		{
			fileId = file.optString("string_id");
		}
	}

	public String getFileId()
	{
		return fileId;
	}

	public String getUrl()
	{
		return url;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void setPlaying(boolean playing)
	{
		this.playing = playing;
	}
}
