/*
 * Base for response models that fill themselves from JSON. The string form parses the text, then
 * hands off to the abstract JSONObject form.
 */
package com.ralsatec.global.httplibrary;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseResponse implements Serializable,Cloneable{

    public void parseJson(String json) throws Exception{
        // Malformed text throws from the JSONObject constructor before any subclass parsing runs.
        parseJson(new JSONObject(json));
    }

    public abstract void parseJson(JSONObject json);
}
