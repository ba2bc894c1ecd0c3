package com.altario.CircularData.p2g.data;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * A reward travels to its details screen as a Serializable extra; what the details show must come
 * through, including the fields that ShoppingListItem holds.
 */
public class RewardTest {

    @Test
    public void rewardKeepsItsShownFieldsThroughSerialization() throws Exception {
        Reward reward = new Reward();
        reward.setName("Fuel Saver");
        reward.setDescription("10c off per gallon");
        reward.setRewardType(4);
        reward.setProgramLink("http://127.0.0.1/fuel");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(reward);
        Reward copy = (Reward) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertEquals("Fuel Saver", copy.getName());
        assertEquals("10c off per gallon", copy.getDescription());
        assertEquals(4, copy.getRewardType());
        assertEquals("http://127.0.0.1/fuel", copy.getProgramLink());
    }
}
