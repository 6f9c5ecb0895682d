/*
 * Map of parsed JSON objects by string key, held in one public field.
 */
package com.evmeria.calcioseriea.data;

import java.util.HashMap;

import org.json.JSONObject;

public class StatistichePersistenza {
    public HashMap<String, JSONObject> arr = new HashMap<String, JSONObject>(20);
}
