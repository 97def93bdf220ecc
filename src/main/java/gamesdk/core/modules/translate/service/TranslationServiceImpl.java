/*
 * Sends texts for translation with the game id and language settings fixed at construction, then
 * parses the answer in one of two shapes. Both public methods go through request, which builds the
 * parameters, posts them and, on a successful general response, hands the data text to a
 * DataListener. translate reads that text as an array of objects, and translateForNameTexts as an
 * object of named objects. A JSONException from either parser is caught in request and becomes
 * 5001, so a malformed answer reaches onFailed and never yields a partial result.
 */
package gamesdk.core.modules.translate.service;

import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.general.GPCDefaultRequestHeaders;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.translate.service.TranslateForNameTextsListener;
import com.garbelix.sdk.translate.service.TranslateListener;
import com.garbelix.sdk.translate.service.TranslationService;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Translation over the API gateway, bound to one game and language pair. Failures keep the
 * transport code (4000, 6000) or answer 5001 for an unreadable body and the business code for a
 * refusal.
 */
public class TranslationServiceImpl implements TranslationService {
    private static final String TAG = "TranslationServiceImpl";

    private final String gameId;
    private final String sourceLanguage;
    private final String targetLanguage;
    /**
     * Sent as its decimal text in every request.
     */
    private final int detect;

    public ILegacyServiceClient serviceClient = ModulesManager.serviceFactory().getService();

    public TranslationServiceImpl(String gameId, String sourceLanguage, String targetLanguage, int detect) {
        this.gameId = gameId;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.detect = detect;
    }

    /**
     * onData may throw JSONException so that parse errors in the callers' parsers reach the catch
     * in request.
     */
    private interface DataListener {
        void onData(String data) throws JSONException;

        void onFailed(GPCException exception);
    }

    @Override
    public void translate(String texts, int timeout, int from, final TranslateListener listener) {
        request(texts, timeout, from, new DataListener() {
            @Override
            public void onData(String data) throws JSONException {
                JSONArray array = new JSONArray(data);
                List<HashMap<String, String>> translations = new ArrayList<>();
                // Every element must be an object: getJSONObject throws on any other element,
                // which fails the whole call. The list keeps the array's order.
                for (int i = 0; i < array.length(); i++) {
                    translations.add(toMap(array.getJSONObject(i)));
                }
                listener.onTranslated(translations);
            }

            @Override
            public void onFailed(GPCException exception) {
                listener.onFailed(exception);
            }
        });
    }

    @Override
    public void translateForNameTexts(String namedTexts, int timeout, int from, final TranslateForNameTextsListener listener) {
        request(namedTexts, timeout, from, new DataListener() {
            @Override
            public void onData(String data) throws JSONException {
                JSONObject object = new JSONObject(data);
                HashMap<String, HashMap<String, String>> translations = new HashMap<>();
                for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                    String name = names.next();
                    // Each name keeps its own flattened map; the result is a HashMap, so the names
                    // come back in no set order.
                    translations.put(name, toMap(object.getJSONObject(name)));
                }
                listener.onTranslated(translations);
            }

            @Override
            public void onFailed(GPCException exception) {
                listener.onFailed(exception);
            }
        });
    }

    private void request(String texts, int timeout, int from, final DataListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        // A null language is left out of the parameters instead of being sent.
        if (sourceLanguage != null) {
            params.put("source_language", sourceLanguage);
        }
        if (targetLanguage != null) {
            params.put("target_language", targetLanguage);
        }
        params.put("detect", String.valueOf(detect));
        params.put("from", String.valueOf(from));
        params.put("texts", texts);
        // The one timeout value fills both integer arguments of postRequest.
        serviceClient.postRequest("/translate/texts", params, timeout, timeout, new GPCDefaultRequestHeaders(), new ILegacyServiceClient.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(GPCException exception, Integer statusCode, String responseString) {
                if (exception != null && exception.isOccurred()) {
                    listener.onFailed(exception);
                    return;
                }
                try {
                    GPCGeneralResponse response = GPCGeneralResponse.generator(responseString);
                    // A refusal reports the response's own exception and never reaches the parser.
                    if (!response.isSuccess()) {
                        listener.onFailed(response.createException());
                        return;
                    }
                    listener.onData(response.getData());
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onFailed(GPCException.exception("5001"));
                }
            }
        });
    }

    /**
     * Flattens one level: every value becomes its string form through optString, so the number 3
     * becomes "3" and a nested object becomes its JSON text.
     */
    private static HashMap<String, String> toMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }
}
