/*
 * Wraps a chat message JSON object and reads its fields on every getter call, giving null where a
 * text, file source or date is absent.
 */
package de.talbevia.admin.rijsge.modules.chat.model;

import de.talbevia.admin.rijsge.TitanApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ChatMessage
{
	private JSONObject json;

	public ChatMessage(JSONObject json)
	{
		this.json = json;
	}

	public JSONObject getJson()
	{
		return json;
	}

	public String getText()
	{
		return json.optString("text", null);
	}

	/**
	 * Returns null when there is no file object or when its src fails TitanApp.hasText.
	 */
	public String getFileSrc()
	{
		String src = null;

		JSONObject file = json.optJSONObject("file");

		if (file != null)
		{
			src = file.optString("src", null);

			if (!TitanApp.getInstance().hasText(src))
				src = null;
		}

		return src;
	}

	/**
	 * Reformats created_at.date from yyyy-MM-dd HH:mm:ss into dd.MM.yyyy HH:mm:ss. A parse failure
	 * is printed and yields null.
	 */
	public String getCreatedAt()
	{
		String strDate = null;
		Date date = null;

		JSONObject createdAt = json.optJSONObject("created_at");

		if (createdAt != null)
		{
			String sDate = createdAt.optString("date");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try
			{
				date = formatter.parse(sDate);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			if (date != null)
				strDate = formatter.format(date);
		}

		return strDate;
	}

	/**
	 * A missing flag reads as false.
	 */
	public boolean isReplyFromModerator()
	{
		return json.optBoolean("is_reply_from_moderator");
	}
}
