/*
 * Translates a list of strings through a table of "key;value" entries. It returns the original
 * list paired with a translated list of the same size and order, in which unmatched strings are
 * kept as they are.
 */
package de.sollario.robot.classes;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Localize {

    public static Pair<List<String>, List<String>> Array(List<String> array, String[] translations) {

        Map<String, String> translationsDict = new HashMap<>();
        List<String> translationsArray = new ArrayList<>();

        for (String translation : translations) {
            // Each entry must contain a ';', or parts[1] throws. Text after a second ';' is
            // dropped, and a repeated key keeps its last value.
            String[] parts = translation.split(";");
            translationsDict.put(parts[0], parts[1]);
        }
        // For example, entries ["de;German"] and input ["de","fr"] give ["German","fr"] as the
        // second list.
        for (String data : array) {
            String translated = translationsDict.get(data);
            if (translated != null) {
                data = translated;
            }
            translationsArray.add(data);
        }
        // The first element is the same input list object, not a copy.
        return new Pair<>(array, translationsArray);
    }
}
