package com.evmeria.calcioseriea.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Voci del menu principale, nell'ordine in cui sono aggiunte: la posizione + 1 è il numero di
 * sezione. Una voce con un codice già presente prende il posto della precedente.
 */
public class PrimaryChoices {

    public static List<DummyItem> ITEMS = new ArrayList<DummyItem>();

    public static Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    public static void addItem(DummyItem item) {
        DummyItem vecchio = ITEM_MAP.put(item.id, item);
        if (vecchio != null) {
            ITEMS.set(ITEMS.indexOf(vecchio), item);
        } else {
            ITEMS.add(item);
        }
    }

    public static class DummyItem {
        public String id;
        public String content;

        public DummyItem(String id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
