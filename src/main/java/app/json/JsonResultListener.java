package app.json;

import org.json.JSONObject;

/**
 * Listener for a json callback
 *
 */
public interface JsonResultListener {

	/**
	 * access result from json
	 * @param data json data
	 */
	void onResult(JSONObject data);
}
