/*
 * Base for models built from JSON: each non-empty constructor hands its input straight to
 * parseJson, whose default here does nothing until a subclass overrides it.
 */
package com.ralsatec.global.domain;

import com.ralsatec.global.httplibrary.JsonEntity;

import org.json.JSONObject;

public abstract class JsonDomainModel extends JsonEntity {
    public JsonDomainModel() {
    }

    public JsonDomainModel(String jsonData) throws Exception {
        parseJson(jsonData);
    }

    public JsonDomainModel(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    @Override
    public void parseJson(JSONObject json) {
    }
}
