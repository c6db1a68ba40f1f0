package com.galnolia.HTREngine.recognizelib.impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page result of the native text engine (Recognize.GetContent and the page callback): the whole
 * text, its words and each word's candidates.
 */
public class LocalResultPage {
    public int pageId;
    public String label = "";
    public String[] words = new String[0];
    public String[][] candidates = new String[0][];

    /**
     * The engine's result JSON: {type:1, version:"2", id, label, words:[{label, id, candidates}]},
     * word ids counting from 1.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", 1);
        json.put("version", "2");
        json.put("id", pageId);
        json.put("label", label);
        JSONArray wordArray = new JSONArray();
        for (int i = 0; i < words.length; i++) {
            JSONObject word = new JSONObject();
            word.put("label", words[i]);
            word.put("id", i + 1);
            JSONArray wordCandidates = new JSONArray();
            if (i < candidates.length && candidates[i] != null) {
                for (String candidate : candidates[i]) {
                    wordCandidates.put(candidate);
                }
            }
            word.put("candidates", wordCandidates);
            wordArray.put(word);
        }
        json.put("words", wordArray);
        return json;
    }
}
