package de.talbevia.admin.rijsge.modules.twitter.model;

import android.content.Context;
import android.util.Patterns;

import de.talbevia.admin.rijsge.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents a single Twitter segment.
 * Receives a {@link JSONObject} from the {@link TwitterModuleFragment} and parses the payload.
 */
public class Tweet {
    
    private JSONObject status;
    private boolean retweeted = false;
    private String retweeterName;
    private Context context;
    
    /**
     * Creates a new Tweet object
     *
     * @param jsonObject The {@link JSONObject} with the Tweet payload
     * @param context    The context
     */
    public Tweet(JSONObject jsonObject, Context context) {
        status = jsonObject;
        
        // Check if this tweet is a retweet
        JSONObject retweetedStatus = status != null ? status.optJSONObject("retweeted_status") : null;
        if (retweetedStatus != null) {
            retweeted = true;
            retweeterName =
                    status.optJSONObject("user").optString("name");
            // For a retweet, status is replaced by the original tweet, so all getters describe the
            // original author and text, while retweeterName keeps the name of the account that
            // retweeted it.
            status = retweetedStatus;
        }
        
        this.context = context;
    }
    
    /**
     * Returns if this tweet is a retweet
     *
     * @return The tweet type
     */
    public boolean isRetweet() {
        return retweeted;
    }
    
    /**
     * Returns the {@link JSONObject} that represents the tweet
     *
     * @return The tweet payload
     */
    public JSONObject getStatus() {
        return status;
    }
    
    /**
     * Returns the retweeters name
     *
     * @return The username of the retweeter
     */
    public String getRetweeterName() {
        return retweeterName;
    }
    
    /**
     * Returns the username of the tweeter
     *
     * @return The username
     */
    public String getUserName() {
        String name = null;
        
        JSONObject userObject = status.optJSONObject("user");
        if (userObject != null) {
            name = userObject.optString("name");
        }
        
        return name;
    }
    
    /**
     * A nice human-readable time information for the Tweet
     *
     * @return Human readable time information
     */
    public String getTimeAgo() {
        // Returns null when created_at cannot be parsed; callers must handle a missing time.
        String result = null;
        
        // Matches the created_at form such as "Wed Aug 27 13:08:45 +0000 2008"; the English locale
        // is needed so day and month names parse on devices set to other languages.
        SimpleDateFormat sf = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy", Locale.ENGLISH);
        // Now
        Date now = Calendar.getInstance().getTime();
        
        Date tweetDate;
        
        String timeString = status.optString("created_at");
        if (timeString != null) {
            try {
                tweetDate = sf.parse(timeString);
                if (tweetDate == null) {
                    return result;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                return result;
            }
            
            // We have both dates so calculate the difference
            long amount = now.getTime() - tweetDate.getTime();
            
            // in months
            float months = (float) amount / 1000 / 60 / 60 / 24 / 30;
            
            // Each unit is used only while the value is at least 1 of it; smaller values fall
            // through to the next finer unit.
            if (months >= 1 && months < 12) {
                // We have months
                if (Math.round(months) == 1) {
                    // Only one month
                    result = context.getResources().getString(R.string.twitter_module_date_one_month);
                } else {
                    // More than one month
                    result = context.getResources().getString(R.string.twitter_module_date_for) +
                            " " + Math.round(months) + " " +
                            context.getResources().getString(R.string.twitter_module_date_month);
                }
            } else {
                
                if (months >= 12) {
                    // We have years
                    float years = months / 12;
                    if (Math.round(years) == 1) {
                        // Only one year
                        result = context.getResources().getString(R.string.twitter_module_date_one_year);
                    } else {
                        // More than one year
                        result = context.getResources().getString(R.string.twitter_module_date_for) +
                                " " + Math.round(years) + " " +
                                context.getResources().getString(R.string.twitter_module_date_year);
                    }
                } else {
                    // in days
                    float days = months * 30;
                    // Rounding makes anything from 0.5 up to just under 1.5 days read as one day,
                    // for example 30 hours.
                    if (Math.round(days) == 1) {
                        // Only one day
                        result = context.getResources().getString(R.string.twitter_module_date_one_day);
                    } else {
                        // Values from 1.5 up to 30 days skip this branch and are shown in whole
                        // days.
                        if (days < 1) {
                            // less than one day
                            // days is smaller 1, so we have hours
                            float hours = days * 24;
                            if (Math.round(hours) == 1) {
                                // Only one hour
                                result = context.getResources().getString(R.string.twitter_module_date_one_hour);
                            } else {
                                if (hours < 1) {
                                    // less than one hour
                                    // hours is smaller then one so we have minutes
                                    float minutes = hours * 60;
                                    if (Math.round(minutes) <= 1) {
                                        // Only one minute
                                        result = context.getResources().getString(R.string.twitter_module_date_one_minute);
                                    } else {
                                        // More than one minute
                                        result = context.getResources().getString(R.string.twitter_module_date_for) +
                                                " " + Math.round(minutes) + " " +
                                                context.getResources().getString(R.string.twitter_module_date_minute);
                                    }
                                } else {
                                    // More than one hour
                                    result = context.getResources().getString(R.string.twitter_module_date_for) +
                                            " " + Math.round(hours) + " " +
                                            context.getResources().getString(R.string.twitter_module_date_hour);
                                }
                            }
                            
                        } else {
                            result = context.getResources().getString(R.string.twitter_module_date_for) +
                                    " " + Math.round(days) + " " +
                                    context.getResources().getString(R.string.twitter_module_date_day);
                        }
                    }
                }
            }
        }
        
        
        return result;
    }
    
    /**
     * Returns the actual tweet text
     *
     * @return The text
     */
    public String getText() {
        String result = status.optString("text");
        
        // This should only be used when there is a url in the tweet
        if (result.contains("http")) {
            String resultFull = "";
            // Since this ignores paragraphs we need a special procedure
            String convert = result.replace("\n", " \n");
            // Split the text into all words
            String[] words = convert.split(" ");
            for (String word : words) {
                // Check if the word is a url and ignore it if so
                if (Patterns.WEB_URL.matcher(word.trim()).matches()) {
                    continue;
                }
                // Add word to result
                resultFull += " " + word;
            }
            // Replace the result
            result = resultFull;
        }
        
        return result;
    }
    
    public String getExpandedUrl() {
        String result = null;
        
        JSONObject entitiesObject = status.optJSONObject("entities");
        if (entitiesObject != null) {
            JSONArray urlsArray = entitiesObject.optJSONArray("urls");
            // Only the first URL or media entry is used; any others in the array are ignored.
            if (urlsArray.length() != 0) {
                JSONObject urlsObject = urlsArray.optJSONObject(0);
                if (urlsObject != null) {
                    result = urlsObject.optString("expanded_url");
                }
            }
        }
        
        return result;
    }
    
    public String getDisplayUrl() {
        String result = null;
        
        JSONObject entitiesObject = status.optJSONObject("entities");
        if (entitiesObject != null) {
            JSONArray urlsArray = entitiesObject.optJSONArray("urls");
            if (urlsArray.length() != 0) {
                JSONObject urlsObject = urlsArray.optJSONObject(0);
                if (urlsObject != null) {
                    result = urlsObject.optString("display_url");
                }
            }
        }
        
        return result;
    }
    
    public String getMediaUrl() {
        String result = null;
        
        JSONObject entitiesObject = status.optJSONObject("extended_entities");
        if (entitiesObject != null) {
            JSONArray urlsArray = entitiesObject.optJSONArray("media");
            if (urlsArray.length() != 0) {
                JSONObject urlsObject = urlsArray.optJSONObject(0);
                if (urlsObject != null) {
                    result = urlsObject.optString("media_url_https");
                }
            }
        }
        
        return result;
    }
    
    public String getMediaDisplayUrl() {
        String result = null;
        
        JSONObject entitiesObject = status.optJSONObject("extended_entities");
        if (entitiesObject != null) {
            JSONArray urlsArray = entitiesObject.optJSONArray("media");
            if (urlsArray.length() != 0) {
                JSONObject urlsObject = urlsArray.optJSONObject(0);
                if (urlsObject != null) {
                    result = urlsObject.optString("display_url");
                }
            }
        }
        
        return result;
    }
    
    public String getMediaExpandedUrl() {
        String result = null;
        
        JSONObject entitiesObject = status.optJSONObject("extended_entities");
        if (entitiesObject != null) {
            JSONArray urlsArray = entitiesObject.optJSONArray("media");
            if (urlsArray.length() != 0) {
                JSONObject urlsObject = urlsArray.optJSONObject(0);
                if (urlsObject != null) {
                    result = urlsObject.optString("url");
                }
            }
        }
        
        return result;
    }
    
    /**
     * Returns the profile image for the tweet
     *
     * @return The profile picture server url
     */
    public String getProfileImageUrl() {
        String result = null;
        
        JSONObject userObject = status.optJSONObject("user");
        if (userObject != null) {
            result = userObject.optString("profile_image_url_https");
        }
        
        return result;
    }
    
}
