/*
 * All three methods lock on the client, and getAdvs returns a copied list, so callers can iterate
 * it while ads are added. Insertion order is kept, and an ad with an existing key replaces the
 * earlier one.
 */
package cn.norrovia.base.adv;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad objects of an ad module, by ad key (e.g. "ULAdvToponBanner_7").
 */
public class AdvClient {
    private final Map<String, ULAdvObjectBase> advObjects = new LinkedHashMap<>();

    public synchronized ULAdvObjectBase getAdv(String advKey) {
        return advObjects.get(advKey);
    }

    public synchronized void putAdv(ULAdvObjectBase adv) {
        advObjects.put(adv.getAdvKey(), adv);
    }

    public synchronized List<ULAdvObjectBase> getAdvs() {
        return new ArrayList<>(advObjects.values());
    }
}
