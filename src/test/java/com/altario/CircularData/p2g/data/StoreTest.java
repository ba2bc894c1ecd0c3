package com.altario.CircularData.p2g.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

/**
 * The store list sync keeps a stored store when the service's list contains it, so a store read
 * back from the database must equal the same store read from the service.
 */
public class StoreTest {

    private static Store store(String pseudoId, double distance) {
        Store store = new Store();
        store.setPseudostoreId(pseudoId);
        store.setDistance(distance);
        return store;
    }

    @Test
    public void storesWithTheSamePseudoStoreIdAreTheSameStore() {
        ArrayList<Store> fromService = new ArrayList<Store>();
        fromService.add(store("0405", 1.2));

        assertTrue(fromService.contains(store("0405", -1.0)));
        assertEquals(store("0405", 1.2).hashCode(), store("0405", -1.0).hashCode());
        assertFalse(fromService.contains(store("0406", 1.2)));
        assertFalse(store(null, 0).equals(store(null, 0)));
    }
}
