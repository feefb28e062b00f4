/*
 * Parses a server list of agreements into Agreement records and reports whether the user still has
 * to accept them. parseAgreements does the work per element and is shared by fromJson, which wraps
 * a bare JSON array, and parseJson, which reads the array under "agr" after the shared code and
 * error fields. needsAgreement combines the agreed flag with the list. accessToken is carried
 * alongside the list for whoever handles the acceptance.
 */
package com.ralsatec.global.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgreementList extends BaseResponse {
    public List<Agreement> agreements;
    public boolean agreed;

    public String accessToken;

    public AgreementList() {
    }

    public AgreementList(List<Agreement> agreements) {
        this.agreements = agreements;
    }

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public static AgreementList fromJson(JSONArray jArray) {
        return new AgreementList(parseAgreements(jArray));
    }

    /**
     * A null array gives null. Each element supplies type, require (0 when missing) and text.
     * agrUrls becomes a list of strings, or null when the key is absent, so an empty JSON array
     * and a missing one stay distinguishable.
     */
    public static List<Agreement> parseAgreements(JSONArray jArray) {
        List<Agreement> agreements = null;
        if (jArray != null) {
            try {
                List<Agreement> parsed = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);

                    List<String> urls = null;
                    JSONArray urlArray = jsonObject.optJSONArray("agrUrls");
                    if (urlArray != null) {
                        urls = new ArrayList<>();
                        for (int index = 0; index < urlArray.length(); index++) {
                            urls.add(urlArray.getString(index));
                        }
                    }

                    Agreement agreement = new Agreement(jsonObject.optString("type"),
                            jsonObject.optInt("require", 0),
                            jsonObject.optString("text"),
                            urls);
                    parsed.add(agreement);
                }
                // only a fully parsed list is returned; on error the result stays null
                agreements = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return agreements;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        try {
            this.agreements = parseAgreements(jsonObject.optJSONArray("agr"));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static class Agreement {
        public String type;
        /**
         * Raw "require" value; isRequired treats only 1 as required, so 0 or 2 both read as
         * optional.
         */
        public int required;
        public String text;
        public List<String> urls;

        public Agreement(String type, int required, String text, List<String> urls) {
            this.type = type;
            this.required = required;
            this.text = text;
            this.urls = urls;
        }

        public List<String> getUrls() {
            return urls;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        public boolean isRequired() {
            return required == 1;
        }
    }

    /**
     * True only when the flag is false and the list holds at least one entry; a null list counts
     * as nothing to agree to.
     */
    public boolean needsAgreement() {
        return !isAgreed() && agreements != null && agreements.size() != 0;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

	public void setAgreed(boolean agreed) {
		this.agreed = agreed;
	}
	
	public boolean hasAgreements() {
		return agreements != null && agreements.size() != 0;
	}
}
