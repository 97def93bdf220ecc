/*
 * Drives the translator both through the main stub and as a new instance. The listener flattens
 * each translation set into one string, with source language, source text, '>' and the translated
 * text for each entry. The first test changes the source language between requests on the same
 * translator, so each request uses the languages set at the time it is made. The second test
 * checks the failure for an empty target and how mapException wraps raw codes.
 */
package com.garbelix.sdk.translate;

import static org.junit.Assert.assertEquals;

import com.garbelix.sdk.error.GPCException;
import com.syvitia.android.clashoflords2it.TestGame;
import com.syvitia.android.clashoflords2it.col;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {
    private final List<String> answers = new ArrayList<>();
    private final List<GPCException> failures = new ArrayList<>();
    private final GPCTranslatorListener listener = new GPCTranslatorListener() {
        @Override
        public void onTranslated(GPCTranslationSet translationSet) {
            // Each translation becomes "lang:source>text;". A set of two entries therefore yields
            // one string with two segments, e.g. "en:One>[fr] One;en:Two>[fr] Two;".
            StringBuilder answer = new StringBuilder();
            for (GPCTranslation translation : translationSet.getTranslations()) {
                answer.append(translation.getSourceLanguage()).append(':').append(translation.getSourceText())
                        .append('>').append(translation.getText()).append(';');
            }
            answers.add(answer.toString());
        }

        @Override
        public void onFailed(GPCException exception, List<GPCTranslationSource> sources) {
            failures.add(exception);
        }
    };

    @Test
    public void textsAreTranslatedIntoTheTargetLanguage() {
        TestGame.start();
        GPCTranslator translator = col.m_mainStub.getInstanceStub().getTranslator();
        // A null source language is reported as "auto" in the first expected answer.
        translator.setSourceLanguage(null);
        translator.setTargetLanguage("fr");
        translator.translateText(new GPCTranslationSource("Hello"), listener);
        // Each request waits for its own answer before the next one is sent, so answers lines up
        // with the requests in order.
        TestGame.idleUntil(() -> answers.size() == 1);
        translator.setSourceLanguage("en");
        // The empty middle text produces no entry: the expected answer holds only One and Two.
        translator.translateTexts(new GPCTranslationSource().createSources(List.of("One", "", "Two")), listener);
        TestGame.idleUntil(() -> answers.size() == 2);
        HashMap<String, String> named = new HashMap<>();
        named.put("title", "Hi");
        translator.translateNamedTexts(new GPCTranslationNamedSource().createSources(named), listener);
        TestGame.idleUntil(() -> answers.size() == 3);

        assertEquals(List.of("auto:Hello>[fr] Hello;", "en:One>[fr] One;en:Two>[fr] Two;", "en:Hi>[fr] Hi;"), answers);
    }

    @Test
    public void failuresMapToTranslationCodes() {
        TestGame.start();
        GPCTranslator translator = new GPCTranslator();
        // An empty target language fails the request with code 250101, and the listener gets no
        // answer.
        translator.setTargetLanguage("");
        translator.translateText(new GPCTranslationSource("Hello"), listener);
        TestGame.idleUntil(() -> failures.size() == 1);
        assertEquals("250101", failures.get(0).getCode());

        // Raw and mapped codes are read in pairs: 4000 and 6000 map to 250102, while 5000 and 5001
        // map to 250103. Each mapped exception keeps the raw one as its cause.
        String[] codes = {"4000", "250102", "6000", "250102", "5000", "250103", "5001", "250103"};
        for (int i = 0; i < codes.length; i += 2) {
            GPCException mapped = GPCTranslator.mapException(translator, GPCException.exception(codes[i]));
            assertEquals(codes[i + 1], mapped.getCode());
            assertEquals(codes[i], mapped.getUnderlyingException().getCode());
        }
    }
}
