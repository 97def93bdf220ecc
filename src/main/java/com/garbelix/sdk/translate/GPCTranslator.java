/*
 * Sends texts to a translation service obtained from MiscFactory and reports results to a
 * GPCTranslatorListener. The caller sets the target language and an optional source language on
 * the instance, then calls one of the three translate methods. Each method serializes its sources
 * to a JSON array string and passes it with the game id from the configuration, the timeout and a
 * fixed per-method code. On the service callback it wraps the result in a GPCTranslationSet or
 * maps the error through convertException. The language fields are read again inside the
 * callbacks, so changing them while a request is pending changes the set that gets built.
 */
package com.garbelix.sdk.translate;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.translate.service.TranslateForNameTextsListener;
import com.garbelix.sdk.translate.service.TranslateListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GPCTranslator
 *
 *
 */
public class GPCTranslator {
    private static final String TAG = "GPCTranslator";

    private String targetLanguage;
    private String sourceLanguage;
    /**
     * Overwritten by each translate call according to whether sourceLanguage is set, so a value
     * given through setDetect does not reach the service.
     */
    private int detect;
    private int timeout;


    public int getDetect() {
        return detect;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public int getTimeout() {
        // Zero means unset: the first read stores 5 * 1000 into the field, so later reads return
        // it as well; any non-zero value, negative included, is returned as given.
        if (timeout == 0) {
            timeout = 5 * 1000;
        }
        LogUtils.i(TAG, timeout + "");
        return timeout;
    }

    public void setDetect(int detect) {
        this.detect = detect;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void translateNamedTexts(final List<GPCTranslationNamedSource> sources, final GPCTranslatorListener listener) {
        // An empty target language is only logged; the request still goes out with it.
        if (TextUtils.isEmpty(this.targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }
        // Copied into a List<GPCTranslationSource> because a List<GPCTranslationNamedSource> is
        // not assignable to it under Java generics; the copy is what the listener receives on both
        // success and failure.
        final List<GPCTranslationSource> sourceList=new ArrayList<>();
        for (int i=0;i<sources.size();i++) {
            sourceList.add(sources.get(i));
        }
        String appID= GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // With no source language the service is asked to detect it (1); otherwise detection is
        // off (0).
        this.detect = (this.sourceLanguage == null) ? 1 : 0;
        MiscFactory.getTranslationService(appID, this.sourceLanguage, this.targetLanguage, this.detect)
                .translateForNameTexts(namedSourcesToJson(sources), this.getTimeout(), 303, new TranslateForNameTextsListener() {
            @Override
            public void onFailed(GPCException exception) {
                listener.onFailed(convertException(exception),sourceList);
            }

            @Override
            public void onTranslated(HashMap<String, HashMap<String,String>> translations) {
                GPCTranslationSet translationSet = new GPCTranslationSet(GPCSDKConstant.GPCTranslationType.NAME,
                        GPCTranslator.this.sourceLanguage,sourceList,
                        GPCTranslator.this.targetLanguage);
                translationSet.setMap(translations);
                listener.onTranslated(translationSet);
            }
        });
    }

    public void translateText(final GPCTranslationSource source, final GPCTranslatorListener listener) {
        if (TextUtils.isEmpty(this.targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }
        // The single source is wrapped in a one-element list so success and failure report the
        // same shape as the batch calls.
        final List<GPCTranslationSource> sourceList=new ArrayList<>();
        sourceList.add(source);
        String appID= GPCConfigurationManager.sharedInstance().configuration().getGameId();
        this.detect = (this.sourceLanguage == null) ? 1 : 0;
        MiscFactory.getTranslationService(appID, this.sourceLanguage, this.targetLanguage, this.detect)
                .translate(sourceToJson(source), this.getTimeout(), 301, new TranslateListener() {
            @Override
            public void onTranslated(List<HashMap<String, String>> translations) {
                GPCTranslationSet translationSet = new GPCTranslationSet(GPCSDKConstant.GPCTranslationType.NORMAL,GPCTranslator.this.sourceLanguage,sourceList,
                        GPCTranslator.this.targetLanguage);
                translationSet.setList(translations);
                listener.onTranslated(translationSet);
            }

            @Override
            public void onFailed(GPCException exception) {
                listener.onFailed(convertException(exception),sourceList);
            }
        });
    }

    public void translateTexts(final List<GPCTranslationSource> sources, final GPCTranslatorListener listener) {
        if (TextUtils.isEmpty(this.targetLanguage)) {
            LogUtils.w(TAG, "targetLanguage is null, Did you call setSourceLanguage?");
        }
        String appID= GPCConfigurationManager.sharedInstance().configuration().getGameId();
        this.detect = (this.sourceLanguage == null) ? 1 : 0;
        MiscFactory.getTranslationService(appID, this.sourceLanguage, this.targetLanguage, this.detect)
                .translate(textsToJson(sources), this.getTimeout(), 302, new TranslateListener() {
            @Override
            public void onTranslated(List<HashMap<String, String>> translations) {
                // The caller's own list goes to the set and to onFailed, not a copy.
                GPCTranslationSet translationSet = new GPCTranslationSet(GPCSDKConstant.GPCTranslationType.NORMAL,GPCTranslator.this.sourceLanguage,sources,
                        GPCTranslator.this.targetLanguage);
                translationSet.setList(translations);
                listener.onTranslated(translationSet);
            }

            @Override
            public void onFailed(GPCException exception) {
                listener.onFailed(convertException(exception),sources);
            }
        });
    }

    /**
     * Returns the empty string if building the array throws; the request is still sent with that
     * value.
     */
    private String sourceToJson(GPCTranslationSource source) {
        String result = "";
        try {
            JSONArray texts = new JSONArray();
            texts.put(source.getText());
            LogUtils.d(TAG, "texts:" + texts.toString());
            result = texts.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Preserves list order, so the i-th array entry is the i-th source's text; for example sources
     * "a" and "b" give ["a","b"].
     */
    private String textsToJson(List<GPCTranslationSource> sources) {
        String result = "";
        try {
            int len = sources.size();
            JSONArray texts = new JSONArray();
            for (int i = 0; i < len; i++) {
                texts.put(sources.get(i).getText());
            }
            result = texts.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return result;
    }

    /**
     * Each source becomes a one-key object, for example ("title","Hi") and ("body","Bye") give
     * [{"title":"Hi"},{"body":"Bye"}]; two sources with the same name produce two separate
     * objects.
     */
    private String namedSourcesToJson(List<GPCTranslationNamedSource> sources) {
        String result = "";
        try {
            int len = sources.size();
            JSONArray texts = new JSONArray();
            for (int i = 0; i < len; i++) {
                JSONObject namedText=new JSONObject();
                GPCTranslationNamedSource source = sources.get(i);
                namedText.put(source.getName(),source.getText());
                texts.put(namedText);
            }
            LogUtils.d(TAG,"jsonArray.toString():"+texts.toString());
            result = texts.toString();
        } catch (Exception e) {
           LogUtils.e(TAG,"",e);
        }
        return result;
    }

    /**
     * Maps service errors onto SDK errors by their integer code and keeps the original code as the
     * underlying exception built from its string form. For example, code 5001 returns
     * exception("250103","20") wrapping exception("5001"). Codes 4000 and 6000 share one result,
     * 5000 and 5001 share another, and any other code falls through to "250101".
     */
    private GPCException convertException(GPCException exception){
        GPCException result=GPCException.exception(exception.getCode()+"");
        int code=exception.getCodeInteger();
        switch (code){
            case 4000:
            case 6000:
                return GPCException.exception("250102","32").
                        underlyingException(result);
            case 5000:
                return GPCException.exception("250103","20").
                        underlyingException(result);
            case 5001:
                return GPCException.exception("250103","20").
                        underlyingException(result);
            default:
                return GPCException.exception("250101","10").
                        underlyingException(result);
        }
    }

    /**
     * These static entry points let code outside an instance reach the private error mapping and
     * language fields.
     */
    public static GPCException mapException(GPCTranslator translator, GPCException exception){
        return translator.convertException(exception);
    }

    public static String readTargetLanguage(GPCTranslator translator){
        return translator.targetLanguage;
    }

    public static String readSourceLanguage(GPCTranslator translator){
        return translator.sourceLanguage;
    }
}
